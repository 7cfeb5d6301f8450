package com.welvinor.slauncher.android;

/**
 * What the game tells the SDK about itself: its package, game id, partner, refcode and the game
 * server the player is on.
 */
public class AppData {
	public String mPackageName;
	public int mAppId;
	public int mPartnerId;
	public int mRefcode;
	public int mServerId;

	public void setServerId(int serverId) {
		mServerId = serverId;
	}
}
