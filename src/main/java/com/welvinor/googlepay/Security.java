/*
 * Verifies a Google Play purchase. It decodes the base64 X.509 key, builds an RSA public key from
 * it and checks the SHA1withRSA signature over the purchase JSON. Empty input or any exception
 * gives false plus an error log line, so callers only ever see true or false.
 */
package com.welvinor.googlepay;

import android.text.TextUtils;
import android.util.Base64;

import com.welvinor.MLog;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature with the app's public key (base64 of an X.509 RSA key).
 */
public class Security {
	private static final String TAG = "IABUtil/Security";

	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData)
				|| TextUtils.isEmpty(signature)) {
			MLog.e(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		try {
			byte[] key = Base64.decode(base64PublicKey, Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			// The data is hashed as bytes in the platform's default charset, so it has to be
			// exactly the string the service signed.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			MLog.e(TAG, "Purchase verification failed: " + e.getMessage());
			return false;
		}
	}
}
