package com.welvinor.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server reply {"code":..,"message":..,...}: code and message are read out, values is the
 * whole object.
 */
public class RequestResult {
	public int code;
	public String message;
	public JSONObject values;

	public RequestResult(int code, String message, JSONObject values) {
		this.code = code;
		this.message = message;
		this.values = values;
	}

	public static RequestResult parse(String json) throws JSONException {
		JSONObject values = new JSONObject(json);
		return new RequestResult(values.getInt("code"), values.optString("message"), values);
	}
}
