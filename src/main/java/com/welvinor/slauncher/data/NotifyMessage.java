/*
 * Converts a JSON array of notification entries into NotifyMessage objects, one for each element
 * that is a JSON object.
 */
package com.welvinor.slauncher.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class NotifyMessage {
	public int id;
	public String title;
	public String message;
	public String link;
	public String game;
	public int type;
	public String beginTime;

	public static ArrayList<NotifyMessage> createArrayFromJson(JSONArray array) {
		ArrayList<NotifyMessage> messages = new ArrayList<NotifyMessage>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			// Elements that are not objects are skipped, so the list can be shorter than the
			// array.
			if (json == null)
				continue;
			NotifyMessage msg = new NotifyMessage();
			msg.id = json.optInt("id");
			msg.title = json.optString("title");
			msg.message = json.optString("message");
			msg.link = json.optString("link");
			msg.game = json.optString("game");
			msg.type = json.optInt("type");
			// A missing key gives 0 or an empty string rather than an exception.
			msg.beginTime = json.optString("beginTime");
			messages.add(msg);
		}
		return messages;
	}
}
