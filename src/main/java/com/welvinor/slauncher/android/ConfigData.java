/*
 * Mutable holder for client configuration: device id, consumer credentials, server mode, social
 * and payment URLs, app version and a map of extra parameters. Several values are public fields
 * that also have accessors, so a write through either route is seen by both. Every field starts as
 * null, and nothing here validates or fills in a value.
 */
package com.welvinor.slauncher.android;

import java.util.HashMap;

public final class ConfigData
{
    
	public String deviceId;
	
	public String mConsumerKey;
	public String mConsumerSecret;
	
	public ServerMode serverMode ;
	
	private String mSocialUrl;
	private String mPaymentUrl;
	public String mAppVersion;

	public final String getSocialUrl()
	{
	    return this.mSocialUrl;
	}
	public final void setSocialUrl(String value)
	{
	    this.mSocialUrl = value;
	}
	public final String getPaymentUrl()
	{
	    return this.mPaymentUrl;
	}
	public final void setPaymentUrl(String value)
	{
	    this.mPaymentUrl = value;
	}
	public final String getConsumerKey()
	{
	    return this.mConsumerKey;
	}
	public final String getConsumerSecret()
	{
	    return this.mConsumerSecret;
	}
	public final void setConsumerKey(String value)
	{
	    this.mConsumerKey = value;
	}
	public final void setConsumerSecret(String value)
	{
	    this.mConsumerSecret = value;
	}
	public final String getAppVersion()
	{
	    return this.mAppVersion;
	}
	public final void setAppVersion(String value)
	{
	    this.mAppVersion = value;
	}
	
	private HashMap<String, String> mExParams;

	public final HashMap<String, String> getExParams()
	{
	    return this.mExParams;
	}
	/**
	 * Keeps the caller's map itself rather than a copy, so later changes to that map show through
	 * getExParams.
	 */
	public final void setExParams(HashMap<String, String> params)
	{
	    this.mExParams = params;
	}
	
	public final ServerMode getServerMode(){
		return serverMode;
	}
	
}
