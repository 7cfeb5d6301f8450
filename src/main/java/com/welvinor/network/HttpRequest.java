/*
 * A mutable description of a request: its path, a method that defaults to GET, headers in
 * insertion order and an optional string body. ExecuteHttpRequest reads the method, headers and
 * body, and a non-null body turns on output and is written as raw bytes.
 */
package com.welvinor.network;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class HttpRequest {
	private String mPath;
	private String mMethod = "GET";
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
	private StringEntity mBody;

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public String getMethod() {
		return mMethod;
	}

	public void setMethod(String method) {
		mMethod = method;
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	/**
	 * Setting a header again replaces its value but keeps its first position.
	 */
	public void setHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	public StringEntity getBody() {
		return mBody;
	}

	public void setBody(StringEntity body) {
		mBody = body;
	}
}
