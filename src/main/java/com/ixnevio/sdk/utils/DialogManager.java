package com.ixnevio.sdk.utils;

import android.app.AlertDialog;
import android.content.Context;

public class DialogManager {

	/**
	 * A message dialog with an OK button; iconId 0 shows no icon.
	 */
	public static void showDialog(Context context, String title, String message, int iconId) {
		new AlertDialog.Builder(context).setIcon(iconId).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
