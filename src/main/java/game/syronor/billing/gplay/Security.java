/*
 * Verifies a Play purchase by decoding the Base64 public key and signature, then checking the
 * signature over the UTF-8 bytes of the signed data. Any failure along the way gives false rather
 * than an exception.
 */
package game.syronor.billing.gplay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Checks a purchase's signature against the app's public key. */
public class Security {
	/**
	 * True when signature is the Base64 SHA1withRSA signature of signedData under the Base64 X.509
	 * public key; false for an empty or malformed key or signature.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
