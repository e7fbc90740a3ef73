/*
 * Stand-in for Google Play's billing library, not the real one: the billing service can't be had here.
 * Only the members that googleBilling calls. Every answer comes from StandInStore, posted to the main
 * thread like the real client's.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
	public static final class BillingResponseCode {
		public static final int FEATURE_NOT_SUPPORTED = -2;
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int SERVICE_UNAVAILABLE = 2;
		public static final int BILLING_UNAVAILABLE = 3;
		public static final int ITEM_UNAVAILABLE = 4;
		public static final int DEVELOPER_ERROR = 5;
		public static final int ERROR = 6;
		public static final int ITEM_ALREADY_OWNED = 7;
		public static final int ITEM_NOT_OWNED = 8;
	}

	public static final class ProductType {
		public static final String INAPP = "inapp";
	}

	private final PurchasesUpdatedListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Does nothing, and build never asks for it, while the library's builder throws unless
		 * this was called.
		 */
		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public void startConnection(BillingClientStateListener l) {
		// Always OK, and onBillingServiceDisconnected is never called, whatever the device.
		main.post(() -> l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
	}

	/** Details of the requested products that the catalogue holds. */
	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
		List<ProductDetails> found = new ArrayList<>();
		for (QueryProductDetailsParams.Product p : params.productList) {
			if (StandInStore.catalogue.containsKey(p.productId)) found.add(StandInStore.catalogue.get(p.productId));
		}
		main.post(() -> l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
	}

	/** Answers OK; the outcome follows in onPurchasesUpdated: USER_CANCELED while the store is unpaid. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
		// No purchase screen is shown and the activity is not used; StandInStore's pay mode alone
		// decides the outcome.
		int code = StandInStore.payMode == StandInStore.UNPAID ? BillingResponseCode.USER_CANCELED
				: StandInStore.find(productId) != null ? BillingResponseCode.ITEM_ALREADY_OWNED
				: BillingResponseCode.OK;
		List<Purchase> bought = code != BillingResponseCode.OK ? null
				: Collections.singletonList(StandInStore.addPurchase(productId, StandInStore.payMode));
		main.post(() -> listener.onPurchasesUpdated(new BillingResult(code), bought));
		return new BillingResult(BillingResponseCode.OK);
	}

	/** What the user owns and has not consumed. */
	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
		List<Purchase> owned = StandInStore.owned();
		main.post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
		// find also matches a product id, so here a product id passed in place of the purchase
		// token consumes too.
		Purchase p = StandInStore.find(params.purchaseToken);
		StandInStore.owned.remove(p);
		int code = p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		main.post(() -> l.onConsumeResponse(new BillingResult(code), params.purchaseToken));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
		Purchase p = StandInStore.find(params.purchaseToken);
		if (p != null) p.acknowledged = true;
		int code = p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		main.post(() -> l.onAcknowledgePurchaseResponse(new BillingResult(code)));
	}

	/** Nothing to close in the stand-in. */
	public void endConnection() {
	}
}
