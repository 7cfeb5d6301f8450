/*
 * Posts a local notification when the broadcast arrives, using the intent's "title" and "content"
 * extras, and tapping it starts the app's launch activity. Every notification uses the same id, so
 * a new one replaces the one still on screen.
 */
package com.ixnevio.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.gamehiepkhach.kiemhiep.R;

/**
 * Shows the local notification of a due "com.ixnevio.notification" alarm; tapping it opens the game.
 */
public class NotificationReceiver extends BroadcastReceiver {

	private static final int NOTIFY_ID = 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// FLAG_UPDATE_CURRENT reuses the pending intent with request code 0 and updates it instead
		// of creating another, and FLAG_IMMUTABLE keeps other apps from changing it.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("content"))
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFY_ID, builder.build());
	}
}
