package com.welvinor.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class StringEncrypt {
	/**
	 * The MD5 of the UTF-8 bytes of value, as 32 lower-case hex digits.
	 */
	public static String md5Encode(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception ex) {
			return "";
		}
	}
}
