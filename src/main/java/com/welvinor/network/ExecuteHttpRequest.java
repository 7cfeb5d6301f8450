/*
 * A Runnable meant for a worker thread that sends one request. It connects to server URL plus
 * path, applies the request's method, headers and optional body, and reads the reply. An exception
 * while sending or reading becomes a NETWORK_ERROR failure. A reply that RequestResult.parse
 * cannot read (not JSON, or no integer "code") becomes an EXCEPTION failure carrying the raw text.
 * The handler then moves each result onto its own looper.
 */
package com.welvinor.network;

import com.welvinor.MLog;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.util.Utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Sends one request to server address + path and hands the parsed JSON reply to its handler.
 * A reply that can't be had is a failure with code 1000; one that isn't JSON, with EXCEPTION.
 */
public class ExecuteHttpRequest implements Runnable {
	private static final String TAG = "ExecuteHttpRequest";
	/**
	 * In milliseconds and used for both connect and read, so a stalled call fails after about 15
	 * seconds in either phase.
	 */
	private static final int TIMEOUT = 15000;

	private final String mServerUrl;
	private final String mPath;
	private final HttpRequest mRequest;
	private final AsyncHttpResponseHandler mCallback;

	public ExecuteHttpRequest(String serverUrl, String path, HttpRequest request,
			AsyncHttpResponseHandler callback) {
		mServerUrl = serverUrl;
		mPath = path;
		mRequest = request;
		mCallback = callback;
	}

	@Override
	public void run() {
		String json;
		try {
			json = execute();
		} catch (Exception ex) {
			MLog.d(TAG, mPath + ": " + ex, ex);
			// With no callback the request is fire-and-forget, and errors only reach the log, and
			// only while MLog.debugLog is on.
			if (mCallback != null)
				mCallback.sendFailure(new Error(ErrorMap.NETWORK_ERROR.getCode(), ex.toString()), null, mPath);
			return;
		}
		if (mCallback == null)
			return;
		try {
			// A parse failure lands in the catch below with the raw reply attached, so the handler
			// can still inspect it.
			mCallback.sendSuccess(RequestResult.parse(json), json, mPath);
		} catch (JSONException ex) {
			mCallback.sendFailure(new Error(ErrorMap.EXCEPTION, ex), json, mPath);
		}
	}

	private String execute() throws Exception {
		// The two parts are joined directly, so serverUrl must end with "/" or path must start
		// with one.
		HttpURLConnection conn = (HttpURLConnection) new URL(mServerUrl + mPath).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(mRequest.getMethod());
			// Headers are sent in the order they were set on the HttpRequest.
			for (Map.Entry<String, String> header : mRequest.getHeaders().entrySet())
				conn.setRequestProperty(header.getKey(), header.getValue());
			if (mRequest.getBody() != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(EntityUtils.toByteArray(mRequest.getBody()));
				out.close();
			}
			// For codes of 400 or more the error stream is read, so a JSON error body still
			// reaches the handler as a parsed result carrying the server's own code.
			return Utils.readString(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream());
		} finally {
			conn.disconnect();
		}
	}
}
