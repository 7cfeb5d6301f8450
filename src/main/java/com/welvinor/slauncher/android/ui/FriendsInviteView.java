package com.welvinor.slauncher.android.ui;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.User;

/**
 * The friends who have not played this game; "Mời" invites one to play it.
 */
public class FriendsInviteView extends UsersView {
	public FriendsInviteView() {
		super(R.string.sgame_friend_invite);
	}

	@Override
	void load() {
		Connection.getPlatformApi().searchUserNotPlayed(null, Integer.toString(Game.curGame.gameid),
				listHandler("users"), false);
	}

	@Override
	void onAction(User user, int action) {
		Connection.getPlatformApi().invitePlayGame(user.uid, Game.curGame.gameid,
				actionHandler(R.string.sgame_friend_invited), false);
	}
}
