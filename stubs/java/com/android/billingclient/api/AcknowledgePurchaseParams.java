/* Stand-in for Google Play's billing library, not the real one: the billing service can't be had here. */
package com.android.billingclient.api;

/** Its own builder: newBuilder().setPurchaseToken(token).build(). */
public final class AcknowledgePurchaseParams {
	String purchaseToken;

	public static AcknowledgePurchaseParams newBuilder() {
		return new AcknowledgePurchaseParams();
	}

	public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
		return this;
	}

	public AcknowledgePurchaseParams build() {
		// Builds even with no token set, where the library's builder throws.
		return this;
	}
}
