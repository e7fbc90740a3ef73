/*
 * Adapts the Play Billing acknowledge callback so the handler also receives the sku id given at
 * construction, letting one subclass serve many purchases.
 */
package game.syronor.billing.gplay;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

/** An acknowledge listener that hands on the sku it was made for. */
public abstract class AcknowledgePurchaseResponseSkuIDListener implements AcknowledgePurchaseResponseListener {
	/**
	 * Fixed per listener, so each acknowledge call needs its own listener.
	 */
	private final String skuId;

	public AcknowledgePurchaseResponseSkuIDListener(String skuId) {
		this.skuId = skuId;
	}

	@Override
	public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
		onAcknowledgePurchaseResponse(billingResult, skuId);
	}

	public abstract void onAcknowledgePurchaseResponse(BillingResult billingResult, String skuId);
}
