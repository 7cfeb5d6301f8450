package com.welvinor.slauncher.android.lang;

/**
 * An error reported to the SDK's callers: a code from ErrorMap or the server, and its text.
 */
public class Error {
	private final int mCode;
	private final String mMessage;

	public Error(ErrorMap error) {
		this(error.getCode(), error.getMessage());
	}

	public Error(ErrorMap error, Exception ex) {
		this(error.getCode(), ex == null || ex.getMessage() == null ? error.getMessage() : ex.getMessage());
	}

	public Error(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	public int getCode() {
		return mCode;
	}

	public String getMessage() {
		return mMessage;
	}

	public String getDescription() {
		return mMessage;
	}

	@Override
	public String toString() {
		return mMessage;
	}
}
