/*
 * Shows a notification's title, content and link from the intent extras in one text view, then
 * cancels that notification by its id.
 */
package com.welvinor.slauncher.android.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.welvinor.slauncher.R;

public class NotifyMessageView extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.sgame_notifymessage);
		
		String msg = "";
		int msgId = -1;
		
		TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
		
		// Opened without extras, the screen shows empty text and cancels nothing.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			msg += extras.getString("title");
			msg += ".\n"+ extras.getString("content");
			msg += ".\nlink: " + extras.getString("link");
			msgId = extras.getInt("msgid", -1);
		}

		txtMessage.setText(msg);
		// Without a "msgid", no notification is cancelled.
		if ( msgId >= 0 ){
			NotificationManager myNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		    myNotificationManager.cancel(msgId);
		}
	}

}
