package com.welvinor.network;

import com.welvinor.slauncher.android.lang.Error;

/**
 * Sees every reply of the requests it is added to, before their handler does. path is the API
 * path that was called.
 */
public abstract class ResponseFilter {
	public abstract void onSuccess(RequestResult result, String path);

	public abstract void onFailure(Error err, String data, String path);
}
