package com.welvinor.slauncher.android.ui;

/**
 * Receives the clicks on the side navigation's menu items.
 */
public interface ISideNavigationCallback {
	public void onSideNavigationItemClick(int itemId, String params);
}
