package com.welvinor.slauncher.data;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * A user as the friend lists give them; friendStatus is 0 for a friend, 1 for a request to
 * the current user and 2 for one the current user sent.
 */
public class Friend extends User {
	public int friendStatus;

	public static ArrayList<Friend> createArrayFromJson(Object value) throws JSONException {
		ArrayList<Friend> friends = new ArrayList<Friend>();
		if (!(value instanceof JSONArray))
			throw new JSONException("friends is not a list: " + value);
		JSONArray array = (JSONArray) value;
		for (int i = 0; i < array.length(); i++) {
			Friend friend = new Friend();
			friend.setFromJson(array.getJSONObject(i));
			friend.friendStatus = array.getJSONObject(i).optInt("friend_status");
			friends.add(friend);
		}
		return friends;
	}
}
