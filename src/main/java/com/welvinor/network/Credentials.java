package com.welvinor.network;

import java.io.Serializable;

/**
 * The last account used: its name (token), password (secret), the open-id key, its uid and type.
 * Kept on disk through CacheDisk.
 */
public class Credentials implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mOAuthToken;
	private String mOAuthTokenSecret;
	private String mConsumerKey;
	public int userId;
	public String userType;

	public String getOAuthToken() {
		return mOAuthToken;
	}

	public void setOAuthToken(String token) {
		mOAuthToken = token;
	}

	public String getOAuthTokenSecret() {
		return mOAuthTokenSecret;
	}

	public void setOAuthTokenSecret(String secret) {
		mOAuthTokenSecret = secret;
	}

	public String getConsumerKey() {
		return mConsumerKey;
	}

	public void setConsumerKey(String key) {
		mConsumerKey = key;
	}
}
