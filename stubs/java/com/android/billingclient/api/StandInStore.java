/*
 * Stand-in, not part of Google Play's billing library: the Play store for one user, from which the
 * BillingClient stand-in answers. It starts with an empty catalogue and unpaid (the user cancels every
 * purchase); only a test's or the example run's own calls fill it, make it pay and hand it the key that
 * signs purchases.
 */
package com.android.billingclient.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInStore {
	/** The pay mode in which the user cancels every purchase: the default. */
	public static final int UNPAID = Purchase.PurchaseState.UNSPECIFIED_STATE;

	static final Map<String, ProductDetails> catalogue = new HashMap<>();
	static final List<Purchase> owned = new ArrayList<>();
	static int payMode = UNPAID;
	private static PrivateKey signingKey;
	private static int lastToken;

	private StandInStore() {}

	public static void addProduct(String productId, String title, String description, String formattedPrice) {
		catalogue.put(productId, new ProductDetails(productId, title, description, formattedPrice));
	}

	/** UNPAID, Purchase.PurchaseState.PURCHASED or Purchase.PurchaseState.PENDING. */
	public static void setPayMode(int mode) {
		payMode = mode;
	}

	/** The key that signs each new purchase's original JSON (SHA1withRSA); with none, signatures are "". */
	public static void setSigningKey(PrivateKey key) {
		signingKey = key;
	}

	/** Gives the user a purchased product, as if bought earlier and not consumed. */
	public static Purchase addOwned(String productId, boolean acknowledged) {
		Purchase p = addPurchase(productId, Purchase.PurchaseState.PURCHASED);
		p.acknowledged = acknowledged;
		return p;
	}

	/** What the user owns and has not consumed. */
	public static List<Purchase> owned() {
		return new ArrayList<>(owned);
	}

	public static void reset() {
		catalogue.clear();
		owned.clear();
		payMode = UNPAID;
		signingKey = null;
	}

	static Purchase addPurchase(String productId, int state) {
		String token = "stand-in-token-" + (++lastToken);
		// Only three fields are written, while the service's purchase JSON also carries others,
		// such as the order id and purchase time.
		String json = "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token
				+ "\",\"purchaseState\":" + state + "}";
		Purchase p = new Purchase(json, sign(json), productId, token, state);
		owned.add(p);
		return p;
	}

	/** The owned purchase of that product or with that token. */
	static Purchase find(String productIdOrToken) {
		for (Purchase p : owned) {
			if (p.getProducts().contains(productIdOrToken) || p.getPurchaseToken().equals(productIdOrToken)) return p;
		}
		return null;
	}

	private static String sign(String data) {
		if (signingKey == null) return "";
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(signingKey);
			s.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
