/*
 * A static holder for the SDK. initialize must run first: it stores the context, builds a
 * ConfigData with the device id and URLs from resources, and creates the platform Connection.
 * sInitialized records whether that worked, and logout does nothing until it has. The lifecycle
 * calls track the started activity and a resumed flag. The game sets the main activity, and
 * onHideSgame clears it. Analytics trackers are created lazily per name and cached.
 */
package com.welvinor.slauncher.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.welvinor.MLog;
import com.welvinor.core.SgameAction;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.social.InvalidConfigurationException;

import java.util.HashMap;

/**
 * The SDK's setup and state: the configuration read from the settings, the connection to the
 * platform, the activity that hosts the SDK's screens and the analytics trackers.
 */
public class Sgame {
	private static final String TAG = "Sgame";

	public enum TrackerName {
		APP_TRACKER
	}

	private static Context sContext;
	private static boolean sInitialized;
	private static Activity sMainActivity;
	private static Activity sCurrentActivity;
	private static boolean sResumed;
	private static final HashMap<TrackerName, Tracker> sTrackers = new HashMap<TrackerName, Tracker>();

	public static void initialize(Context context, int serverMode) {
		sContext = context;
		ConfigData config = new ConfigData();
		config.deviceId = SGameLauncherClient.getDeviceId(context);
		config.serverMode = ServerMode.UNKNOWN;
		config.setSocialUrl(context.getString(R.string.sgame_social_url));
		config.setPaymentUrl(context.getString(R.string.sgame_payment_url));
		try {
			// If the constructor throws InvalidConfigurationException, the SDK stays uninitialized
			// and the message is logged as an error.
			new Connection(context, config.deviceId, config);
			sInitialized = true;
		} catch (InvalidConfigurationException ex) {
			MLog.e(TAG, ex.getMessage());
			sInitialized = false;
		}
	}

	public static boolean isInitialized() {
		return sInitialized;
	}

	public static boolean isNetworkConnected() {
		// Before initialize there is no context, so the answer is false instead of an exception.
		if (sContext == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Synchronized so that two threads asking for the same name at once get one shared tracker.
	 */
	public static synchronized Tracker getTracker(TrackerName name) {
		Tracker tracker = sTrackers.get(name);
		if (tracker == null) {
			// The tracker id is the enum constant's name, for example "APP_TRACKER".
			tracker = GoogleAnalytics.getInstance(sContext).newTracker(name.name());
			sTrackers.put(name, tracker);
		}
		return tracker;
	}

	/**
	 * Ends the session and tells the game through the logout broadcast.
	 */
	public static void logout() {
		if (!sInitialized)
			return;
		Connection.logout();
		// The same intent goes first through LocalBroadcastManager and then as a system broadcast
		// limited by setPackage to this app, so receivers registered either way get it.
		Intent intent = new Intent(SgameAction.LOGOUT_SUCCESS_ACTION);
		intent.setPackage(sContext.getPackageName());
		LocalBroadcastManager.getInstance(sContext).sendBroadcast(intent);
		sContext.sendBroadcast(intent);
	}

	public static Activity getMainActivity() {
		return sMainActivity;
	}

	public static void setMainActivity(Activity activity) {
		sMainActivity = activity;
	}

	public static void onStart(Activity activity) {
		sCurrentActivity = activity;
	}

	public static void onResume() {
		sResumed = true;
	}

	public static void onPause() {
		sResumed = false;
	}

	public static void onStop() {
		sCurrentActivity = null;
	}

	/**
	 * The SDK's screens are gone: no activity hosts them any more.
	 */
	public static void onHideSgame() {
		sMainActivity = null;
	}
}
