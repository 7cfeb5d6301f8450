/*
 * Parses a list of IPv4 ranges into numeric pairs and checks whether an address falls in any of
 * them. Init replaces the whole list on each call.
 */
package com.welvinor.util;

import java.util.ArrayList;

/**
 * IPv4 ranges given as "first-last" or single addresses, separated by commas, semicolons or line
 * breaks.
 */
public class IpRanges {
	private final ArrayList<long[]> mRanges = new ArrayList<long[]>();

	public void Init(String ranges) {
		mRanges.clear();
		for (String item : ranges.split("[,;\\s]+")) {
			if (Utils.isEmpty(item))
				continue;
			String[] ends = item.split("-", 2);
			long first = toLong(ends[0]);
			long last = ends.length > 1 ? toLong(ends[1]) : first;
			if (first >= 0 && last >= first)
				mRanges.add(new long[] { first, last });
		}
	}

	public boolean isInRange(String ip) {
		long value = toLong(ip);
		if (value < 0)
			return false;
		for (long[] range : mRanges) {
			if (value >= range[0] && value <= range[1])
				return true;
		}
		return false;
	}

	private static long toLong(String ip) {
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4)
			return -1;
		long value = 0;
		try {
			for (String part : parts) {
				int n = Integer.parseInt(part);
				if (n < 0 || n > 255)
					return -1;
				value = value * 256 + n;
			}
		} catch (NumberFormatException ex) {
			return -1;
		}
		return value;
	}
}
