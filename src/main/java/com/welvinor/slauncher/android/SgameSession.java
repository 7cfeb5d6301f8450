/*
 * A mutable session holder. Init sets the user and session id together, while the game and
 * character id are set separately. isLogin depends only on the user being non-null, so
 * setUser(null) reports a logged-out session even though a session id remains.
 */
package com.welvinor.slauncher.android;

import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.User;

/**
 * The logged-in user, the platform session id, the game and the character registered on the
 * game server.
 */
public class SgameSession {
	private User mUser;
	private String mSessionId;
	private Game mGame;
	private String mCharacterId;

	public void Init(User user, String sessionId) {
		mUser = user;
		mSessionId = sessionId;
	}

	public boolean isLogin() {
		return mUser != null;
	}

	public User getUser() {
		return mUser;
	}

	public void setUser(User user) {
		mUser = user;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public Game getGame() {
		return mGame;
	}

	public void setGame(Game game) {
		mGame = game;
	}

	public String getCharacterId() {
		return mCharacterId;
	}

	public void setCharacterId(String id) {
		mCharacterId = id;
	}

	@Override
	public String toString() {
		// The user part relies on User's own toString and shows "null" when no one is logged in.
		return "session " + mSessionId + " user " + mUser;
	}
}
