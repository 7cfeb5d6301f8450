/*
 * Checked exception carrying only a message, for an invalid configuration.
 */
package com.welvinor.slauncher.android.social;

public class InvalidConfigurationException extends Exception {
	public InvalidConfigurationException(String message) {
		super(message);
	}
}
