package com.welvinor.util;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static String dateFormat(Date date, String format) {
		return new SimpleDateFormat(format, Locale.US).format(date);
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
