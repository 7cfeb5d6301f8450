/*
 * Stand-in for the AppsFlyer tracking SDK (com.appsflyer.AppsFlyerLib), which is not served by
 * any registry: the called members only. Events are logged, nothing is sent.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";
	private static String sKey;
	private static String sCurrency;
	private static String sUserId;

	public static void setAppsFlyerKey(String key) {
		sKey = key;
	}

	public static void setCurrencyCode(String currency) {
		sCurrency = currency;
	}

	public static void setAppUserId(String userId) {
		sUserId = userId;
	}

	public static void sendTracking(Context context) {
		Log.d(TAG, "install tracked, key " + sKey);
	}

	public static void sendTrackingWithEvent(Context context, String event, String value) {
		Log.d(TAG, "event " + event + "=" + value + " user " + sUserId + " " + sCurrency);
	}
}
