/*
 * Outcome of an SDK call: it either succeeded or failed.
 */
package com.welvinor.slauncher.android.lang;

public enum SimpleAPIStatus {
	success, error
}
