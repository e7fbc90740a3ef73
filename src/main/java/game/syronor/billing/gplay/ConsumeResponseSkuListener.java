/*
 * Adapts the Play Billing consume callback by adding the sku id given at construction, so the
 * handler knows which item the returned purchase token belongs to.
 */
package game.syronor.billing.gplay;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

/** A consume listener that hands on the sku it was made for. */
public abstract class ConsumeResponseSkuListener implements ConsumeResponseListener {
	private final String skuId;

	public ConsumeResponseSkuListener(String skuId) {
		this.skuId = skuId;
	}

	@Override
	public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
		// The argument order changes here: the sku id comes before the token.
		onConsumeResponse(billingResult, skuId, purchaseToken);
	}

	public abstract void onConsumeResponse(BillingResult billingResult, String skuId, String token);
}
