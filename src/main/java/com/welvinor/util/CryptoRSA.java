package com.welvinor.util;

import android.content.Context;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * The payment server's RSA public key (base64 X.509) that the consumer key holds.
 */
public class CryptoRSA {
	private PublicKey mPublicKey;
	private String mSecret;

	public boolean Init(Context context, String consumerKey, String consumerSecret) {
		try {
			byte[] key = Base64.decode(consumerKey, Base64.DEFAULT);
			mPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
			mSecret = consumerSecret;
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
}
