/* Stand-in for Google Play's billing library, not the real one: the billing service can't be had here. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A purchase of one product, made by the stand-in store (StandInStore). */
public final class Purchase {
	private final String originalJson;
	private final String signature;
	private final String productId;
	private final String purchaseToken;
	private final int purchaseState;
	/**
	 * addOwned and acknowledgePurchase change this in place, so every holder of the object sees
	 * it; a library Purchase parsed from the service's JSON keeps its state.
	 */
	boolean acknowledged;

	Purchase(String originalJson, String signature, String productId, String purchaseToken, int purchaseState) {
		this.originalJson = originalJson;
		this.signature = signature;
		this.productId = productId;
		this.purchaseToken = purchaseToken;
		this.purchaseState = purchaseState;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	/** Base64 SHA1withRSA signature of getOriginalJson(); "" when the store was given no key. */
	public String getSignature() {
		return signature;
	}

	public List<String> getProducts() {
		return Collections.singletonList(productId);
	}

	public List<String> getSkus() {
		return getProducts();
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public static final class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}
}
