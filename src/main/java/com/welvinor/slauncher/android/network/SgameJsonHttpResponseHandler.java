package com.welvinor.slauncher.android.network;

import android.os.Looper;

import com.welvinor.network.AsyncHttpResponseHandler;

/**
 * The handler of the platform's JSON requests (PlatformApi).
 */
public abstract class SgameJsonHttpResponseHandler extends AsyncHttpResponseHandler {
	public SgameJsonHttpResponseHandler() {
		super();
	}

	public SgameJsonHttpResponseHandler(Looper looper) {
		super(looper);
	}
}
