/*
 * Wraps two private SharedPreferences files. One holds notification contents under keys chosen by
 * the caller, and the other holds one integer counter stored under its own file name. Every write
 * uses commit, so each call blocks until the data is on disk.
 */
package com.ixnevio.notification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The scheduled local notifications: their contents by first trigger time, and the highest
 * alarm request code issued.
 */
public class SharePreferenceUtl {

	private static final String CONTENTS = "notification_contents";
	private static final String NUM = "notification_num";

	private static SharedPreferences prefs(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Returns 0 when no count has been stored yet.
	 */
	public static int getNUMValue(Context context) {
		return prefs(context, NUM).getInt(NUM, 0);
	}

	public static void putNUMValue(Context context, int num) {
		prefs(context, NUM).edit().putInt(NUM, num).commit();
	}

	public static void putValue(Context context, String key, String value) {
		prefs(context, CONTENTS).edit().putString(key, value).commit();
	}

	/**
	 * Clears only the contents file; the counter is reset separately by clearNum.
	 */
	public static void clear(Context context) {
		prefs(context, CONTENTS).edit().clear().commit();
	}

	public static void clearNum(Context context) {
		prefs(context, NUM).edit().clear().commit();
	}
}
