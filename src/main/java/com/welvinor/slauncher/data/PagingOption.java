/*
 * Holds a requested page as a start offset and an item count, stored as given.
 */
package com.welvinor.slauncher.data;

public class PagingOption {
	public int start;
	public int count;

	public PagingOption(int start, int count) {
		this.start = start;
		this.count = count;
	}
}
