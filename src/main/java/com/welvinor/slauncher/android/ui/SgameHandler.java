package com.welvinor.slauncher.android.ui;

import android.app.Activity;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows the SDK screens' messages to the user: what -1 is an error text in obj, -2 a success
 * string id in arg1, -3 a message text in obj, shown when there is one. Other messages are left to
 * the screen that sent them.
 */
public class SgameHandler {
	public static void handleMessage(Activity activity, Message msg) {
		if (activity == null)
			return;
		String text = null;
		if (msg.what == -1 || msg.what == -3) {
			text = msg.obj == null ? null : msg.obj.toString();
		} else if (msg.what == -2) {
			text = activity.getString(msg.arg1);
		}
		if (text != null && text.length() > 0)
			Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}
}
