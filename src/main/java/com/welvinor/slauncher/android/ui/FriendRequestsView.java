/*
 * Lists incoming friend requests with accept and decline buttons on each row. Either button calls
 * the platform API, and actionHandler then shows a success toast and reloads the list.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.network.PlatformApi;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.User;

/**
 * The friend requests to the current user, each accepted or declined from its row.
 */
public class FriendRequestsView extends UsersView {
	public FriendRequestsView() {
		super(R.string.sgame_friend_accept, R.string.sgame_friend_decline);
	}

	@Override
	void load() {
		// The same loader FriendsView uses, which passes 0 where this passes 1.
		loadFriends(1);
	}

	@Override
	void onAction(User user, int action) {
		PlatformApi api = Connection.getPlatformApi();
		// action is the pressed button's string id, so any id other than accept declines the
		// request.
		if (action == R.string.sgame_friend_accept)
			api.acceptFriendRequest(user.uid, actionHandler(R.string.sgame_friend_accepted), false);
		else
			api.declineFriendRequest(user.uid, actionHandler(R.string.sgame_friend_declined), false);
	}
}
