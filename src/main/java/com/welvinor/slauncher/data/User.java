package com.welvinor.slauncher.data;

import org.json.JSONObject;

/**
 * A platform user. The field mask tells which parts are known: 1 the profile, 2 the cash
 * (in hundredths of a xu), 8 the avatar.
 */
public class User {
	public int uid;
	public String username;
	public String displayname;
	public String avatar;
	public String status;
	public String phone;
	public String email;
	public String idcard;
	public int cash;
	public String accountType;
	private int mFieldMask;

	public int getId() {
		return uid;
	}

	public int getFieldMask() {
		return mFieldMask;
	}

	/**
	 * Marks the given bits as known; bits already set stay.
	 */
	public void setFieldMask(int mask) {
		mFieldMask |= mask;
	}

	public void setCash(int cash) {
		this.cash = cash;
		setFieldMask(2);
	}

	/**
	 * Reads the payment server's user reply. Only the fields it holds change.
	 */
	public void setUserInfo(JSONObject info) {
		setFromJson(info);
		phone = info.optString("mobile", phone);
		email = info.optString("email", email);
		idcard = info.optString("idcard", idcard);
		if (info.has("cash"))
			setCash(info.optInt("cash"));
		setFieldMask(1);
	}

	/**
	 * Reads a user's basic info from the social server.
	 */
	public void setFromJson(JSONObject info) {
		uid = info.optInt("uid", uid);
		username = info.optString("username", username);
		displayname = info.optString("displayname", displayname);
		avatar = info.optString("avatar", avatar);
		status = info.optString("status", status);
	}

	@Override
	public String toString() {
		return username + " (" + uid + ")";
	}
}
