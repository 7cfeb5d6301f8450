package com.welvinor.slauncher.android.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.ui.NotifyMessageView;

/**
 * Facebook launch links: an "fbrpc:" URI (a Facebook notification or request opening the app)
 * carries the page it points to as its target_url.
 */
public class FacebookSession {

	public static void ShowNotifyDialog(Activity activity, String requestUrl, int requestCode) {
		Intent intent = new Intent(activity, NotifyMessageView.class);
		intent.putExtra("title", activity.getString(R.string.sgame_facebook_notify_title));
		intent.putExtra("content", activity.getString(R.string.sgame_facebook_notify_content));
		intent.putExtra("link", Uri.parse(requestUrl).getQueryParameter("target_url"));
		intent.putExtra("msgid", -1);
		activity.startActivityForResult(intent, requestCode);
	}
}
