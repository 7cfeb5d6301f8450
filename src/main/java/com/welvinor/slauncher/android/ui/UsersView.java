package com.welvinor.slauncher.android.ui;

import android.view.View;

import com.welvinor.network.StringNameValueMap;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.SimpleAPIStatus;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Friend;
import com.welvinor.slauncher.data.User;

import org.json.JSONObject;

import java.util.List;

/**
 * The lists of users: a row shows the display name, the user name and the avatar.
 */
public abstract class UsersView extends SgameListView<User> {
	UsersView(int... actions) {
		super(actions);
	}

	@Override
	User parse(JSONObject json) {
		User user = new User();
		user.setFromJson(json);
		return user;
	}

	@Override
	void bindRow(View row, User user) {
		setRow(row, user.displayname, user.username, user.avatar);
	}

	/** Lists the friends (status 0) or the requests to the current user (status 1). */
	void loadFriends(int status) {
		StringNameValueMap variables = new StringNameValueMap();
		variables.Add("status", status);
		Connection.getFriends(variables, 0, 50, new Connection.IGetFriendsCallback() {
			@Override
			public void onComplete(SimpleAPIStatus status, Error error, List<Friend> friends, int start, int end) {
				if (friends != null)
					show(friends);
				else
					mHandler.sendMessage(mHandler.obtainMessage(-1, error));
			}
		});
	}
}
