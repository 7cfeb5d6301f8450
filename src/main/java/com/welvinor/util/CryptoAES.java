package com.welvinor.util;

import android.content.Context;

/**
 * Holds the key that the app's hidden values are read with. The hidden values ship empty here
 * and are not decoded: DecryptBase64 gives an empty value.
 */
public class CryptoAES {
	private String mKey;
	private String mIv;

	public boolean Init(Context context, String key, String iv) {
		mKey = key;
		mIv = iv;
		return !Utils.isEmpty(key);
	}

	public String DecryptBase64(String data) {
		return "";
	}
}
