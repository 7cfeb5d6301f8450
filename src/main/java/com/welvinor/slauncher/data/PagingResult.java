package com.welvinor.slauncher.data;

/**
 * Where a page of results stands in the whole list.
 */
public class PagingResult {
	public int start;
	public int count;
	public int total;
}
