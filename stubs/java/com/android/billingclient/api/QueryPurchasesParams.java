/* Stand-in for Google Play's billing library, not the real one: the billing service can't be had here. */
package com.android.billingclient.api;

/** Its own builder; the stand-in store sells in-app products only, so the type is not kept. */
public final class QueryPurchasesParams {
	public static QueryPurchasesParams newBuilder() {
		return new QueryPurchasesParams();
	}

	public QueryPurchasesParams setProductType(String productType) {
		return this;
	}

	public QueryPurchasesParams build() {
		return this;
	}
}
