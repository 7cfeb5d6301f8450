/*
 * Outcome of an SDK call that the user may also dismiss.
 */
package com.welvinor.slauncher.android.lang;

public enum DismissableAPIStatus {
	success, error, dismissed
}
