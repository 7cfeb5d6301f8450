/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which is not served by any
 * registry. It keeps the activity that hosts the game and records the messages that the game
 * would receive, printing each one.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;

	/** Every message sent to the game, as "object.method(message)". */
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		synchronized (messages) {
			messages.add(line);
		}
		System.out.println("Unity received: " + line);
	}
}
