/* Stand-in for Google Play's billing library, not the real one: the billing service can't be had here. */
package com.android.billingclient.api;

/** A one-time product of the stand-in store's catalogue (StandInStore.addProduct). */
public final class ProductDetails {
	private final String productId;
	private final String title;
	private final String description;
	private final OneTimePurchaseOfferDetails offer;

	ProductDetails(String productId, String title, String description, String formattedPrice) {
		this.productId = productId;
		this.title = title;
		this.description = description;
		// Every product gets a one-time offer here, so this getter never gives null as it does for
		// a subscription in the library.
		this.offer = new OneTimePurchaseOfferDetails(formattedPrice);
	}

	public String getProductId() {
		return productId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return offer;
	}

	public static final class OneTimePurchaseOfferDetails {
		private final String formattedPrice;

		OneTimePurchaseOfferDetails(String formattedPrice) {
			this.formattedPrice = formattedPrice;
		}

		public String getFormattedPrice() {
			return formattedPrice;
		}
	}
}
