package com.welvinor.slauncher.android.social;

import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;

/**
 * What the SDK's entry points share.
 */
public class CommonAPIBase {
	protected static Error getErrorLogin() {
		return new Error(ErrorMap.NOT_LOGGED_IN);
	}
}
