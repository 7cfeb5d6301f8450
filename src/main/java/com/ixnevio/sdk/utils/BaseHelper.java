/*
 * Writes debug-level lines to the Android log under the given tag, with no switch to turn them
 * off.
 */
package com.ixnevio.sdk.utils;

import android.util.Log;

public class BaseHelper {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
