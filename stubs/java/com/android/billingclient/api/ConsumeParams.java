/* Stand-in for Google Play's billing library, not the real one: the billing service can't be had here. */
package com.android.billingclient.api;

/** Its own builder: newBuilder().setPurchaseToken(token).build(). */
public final class ConsumeParams {
	String purchaseToken;

	public static ConsumeParams newBuilder() {
		return new ConsumeParams();
	}

	public ConsumeParams setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
		return this;
	}

	public ConsumeParams build() {
		// Builds even with no token set, where the library's builder throws.
		return this;
	}
}
