package com.welvinor.network;

import android.os.Handler;
import android.os.Looper;

import com.welvinor.slauncher.android.lang.Error;

import java.util.ArrayList;

/**
 * Receives the reply of one request. The filters see it first, then onSuccess or onFailure. Both
 * run on the looper of the thread that made the handler (or the given looper); without one, on
 * the request's own thread.
 */
public abstract class AsyncHttpResponseHandler {
	private final Handler mHandler;
	private final ArrayList<ResponseFilter> mFilters = new ArrayList<ResponseFilter>();

	public AsyncHttpResponseHandler() {
		this(null);
	}

	public AsyncHttpResponseHandler(Looper looper) {
		if (looper == null)
			looper = Looper.myLooper();
		mHandler = looper == null ? null : new Handler(looper);
	}

	public abstract void onSuccess(RequestResult result, String json);

	public abstract void onFailure(Error error, String data, String path);

	public void AddFilter(ResponseFilter filter) {
		if (!mFilters.contains(filter))
			mFilters.add(filter);
	}

	void sendSuccess(final RequestResult result, final String json, final String path) {
		post(new Runnable() {
			@Override
			public void run() {
				for (ResponseFilter filter : mFilters)
					filter.onSuccess(result, path);
				onSuccess(result, json);
			}
		});
	}

	void sendFailure(final Error error, final String data, final String path) {
		post(new Runnable() {
			@Override
			public void run() {
				for (ResponseFilter filter : mFilters)
					filter.onFailure(error, data, path);
				onFailure(error, data, path);
			}
		});
	}

	private void post(Runnable runnable) {
		if (mHandler == null)
			runnable.run();
		else
			mHandler.post(runnable);
	}
}
