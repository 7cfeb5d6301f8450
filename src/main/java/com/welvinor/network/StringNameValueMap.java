/*
 * Collects request parameters and turns them into a form-encoded string for a request body or
 * query.
 */
package com.welvinor.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were added; adding a name again replaces its value.
 */
public class StringNameValueMap {
	private final LinkedHashMap<String, String> mValues = new LinkedHashMap<String, String>();

	public void Add(String name, String value) {
		mValues.put(name, value);
	}

	public void Add(String name, int value) {
		// Stored as decimal text, so Get returns a String such as "42".
		mValues.put(name, Integer.toString(value));
	}

	public String Get(String name) {
		return mValues.get(name);
	}

	/**
	 * Joins the entries as name=value separated by "&", with each part URL-encoded as UTF-8; for
	 * example {"a b":"1","c":null} gives "a+b=1&c=".
	 */
	public String getURLEncodeString() throws UnsupportedEncodingException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : mValues.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
			// A null value produces "name=" with nothing after the equals sign.
			if (entry.getValue() != null)
				body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return body.toString();
	}
}
