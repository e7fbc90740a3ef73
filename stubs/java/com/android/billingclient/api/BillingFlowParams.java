/* Stand-in for Google Play's billing library, not the real one: the billing service can't be had here. */
package com.android.billingclient.api;

import java.util.List;

/** Its own builder, as is ProductDetailsParams. */
public final class BillingFlowParams {
	List<ProductDetailsParams> productDetailsParamsList;

	public static BillingFlowParams newBuilder() {
		return new BillingFlowParams();
	}

	public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> list) {
		this.productDetailsParamsList = list;
		return this;
	}

	public BillingFlowParams build() {
		return this;
	}

	public static final class ProductDetailsParams {
		ProductDetails productDetails;

		public static ProductDetailsParams newBuilder() {
			return new ProductDetailsParams();
		}

		public ProductDetailsParams setProductDetails(ProductDetails productDetails) {
			this.productDetails = productDetails;
			return this;
		}

		/** Like the real builder, refuses to build without product details. */
		public ProductDetailsParams build() {
			if (productDetails == null) throw new NullPointerException("ProductDetails is required");
			return this;
		}
	}
}
