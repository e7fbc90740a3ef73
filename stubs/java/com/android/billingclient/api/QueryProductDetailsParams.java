/* Stand-in for Google Play's billing library, not the real one: the billing service can't be had here. */
package com.android.billingclient.api;

import java.util.List;

/** Its own builder, as is Product. */
public final class QueryProductDetailsParams {
	List<Product> productList;

	public static QueryProductDetailsParams newBuilder() {
		return new QueryProductDetailsParams();
	}

	public QueryProductDetailsParams setProductList(List<Product> productList) {
		this.productList = productList;
		return this;
	}

	public QueryProductDetailsParams build() {
		return this;
	}

	public static final class Product {
		String productId;

		public static Product newBuilder() {
			return new Product();
		}

		public Product setProductId(String productId) {
			this.productId = productId;
			return this;
		}

		/** The stand-in store sells in-app products only, so the type is not kept. */
		public Product setProductType(String productType) {
			return this;
		}

		public Product build() {
			return this;
		}
	}
}
