/*
 * Small static helpers for empty checks, date formatting, a platform-level check and reading a
 * stream into text.
 */
package com.welvinor.util;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static String dateFormat(Date date, String format) {
		// Locale.US gives the same digits and month names on every device, and a new formatter on
		// each call means none is shared between threads.
		return new SimpleDateFormat(format, Locale.US).format(date);
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/** The whole of in as UTF-8 text; "" when in is null. */
	public static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// The caller keeps ownership of in: it is read until end of stream but not closed here.
		for (int n; in != null && (n = in.read(buffer)) > 0;)
			body.write(buffer, 0, n);
		return body.toString("UTF-8");
	}
}
