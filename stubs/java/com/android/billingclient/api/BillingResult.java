/* Stand-in for Google Play's billing library, not the real one: the billing service can't be had here. */
package com.android.billingclient.api;

public final class BillingResult {
	private final int responseCode;

	BillingResult(int responseCode) {
		this.responseCode = responseCode;
	}

	/** One of BillingClient.BillingResponseCode. */
	public int getResponseCode() {
		// Built from the code alone, not from a message sent by the service.
		return responseCode;
	}

	public String getDebugMessage() {
		return "stand-in store: response " + responseCode;
	}
}
