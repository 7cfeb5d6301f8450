/*
 * A single instance created eagerly that reports the device as the manufacturer and model joined
 * by one space.
 */
package com.welvinor.slauncher.android;

import android.os.Build;

/**
 * The device the SDK runs on.
 */
public class Platform {
	private static final Platform sInstance = new Platform();

	public static Platform getInstance() {
		return sInstance;
	}

	public String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
