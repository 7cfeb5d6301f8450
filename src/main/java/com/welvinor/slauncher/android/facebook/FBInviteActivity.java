package com.welvinor.slauncher.android.facebook;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;

/**
 * Invites Facebook friends to the game through the requests dialog, with the "message" and the
 * game, partner and refcode as the request's data. Returns RESULT_OK with the dialog's values
 * ("request", "to[i]"), or RESULT_CANCELED with "error".
 */
public class FBInviteActivity extends FBShareActivity {

	@Override
	void start(Bundle extras) {
		new WebDialog.RequestsDialogBuilder(this)
				.setMessage(extras.getString("message"))
				.setData(String.format("gameId=%s&partnerId=%s&refcode=%s", extras.getString("gameId"),
						extras.getString("partnerId"), extras.getString("refcode")))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						sendResult(error, values);
					}
				}).build().show();
	}
}
