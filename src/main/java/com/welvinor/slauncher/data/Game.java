/*
 * Holds one game's details, built from a JSON object by createFromJson. curGame is a static slot
 * shared across the app that this class only declares.
 */
package com.welvinor.slauncher.data;

import com.welvinor.network.PairValue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A game of the platform. curGame is the game this app is.
 */
public class Game {
	public static Game curGame;

	public int gameid;
	public String name;
	public String type;
	public String icon;
	public String description;
	public String packageName;
	public boolean played;
	/**
	 * createFromJson never fills servers, so it stays null.
	 */
	public ArrayList<PairValue> servers;

	public static Game createFromJson(JSONObject json) throws JSONException {
		Game game = new Game();
		// gameid is the one required key: getInt throws JSONException when it is absent or not a
		// number.
		game.gameid = json.getInt("gameid");
		game.name = json.optString("name");
		game.type = json.optString("type");
		game.icon = json.optString("icon");
		game.description = json.optString("description");
		game.packageName = json.optString("package");
		game.played = json.optBoolean("played");
		return game;
	}
}
