/*
 * Lists the users the platform suggests, with one add-friend button per row. Pressing it sends a
 * friend request, and on success a toast is shown and the list reloads.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.PagingOption;
import com.welvinor.slauncher.data.User;

/**
 * The users the platform suggests; "Kết bạn" sends one a friend request.
 */
public class FriendsSuggestedView extends UsersView {
	public FriendsSuggestedView() {
		super(R.string.sgame_friend_add);
	}

	@Override
	void load() {
		Connection.getPlatformApi().getFriendsSuggested(new PagingOption(0, 50), listHandler("users"), false);
	}

	@Override
	void onAction(User user, int action) {
		Connection.getPlatformApi().requestFriend(user.uid, actionHandler(R.string.sgame_friend_request_sent), false);
	}
}
