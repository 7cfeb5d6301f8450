package com.welvinor;

import android.util.Log;

/**
 * The SDK's log. Debug lines are written only while debugLog is on; errors always.
 */
public class MLog {
	public static boolean debugLog = false;

	public static void d(String tag, String msg) {
		if (debugLog)
			Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (debugLog)
			Log.d(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
