/*
 * Has a single value, UNKNOWN, which Sgame.initialize assigns to its configuration.
 */
package com.welvinor.slauncher.android;

public enum ServerMode {
	UNKNOWN
}
