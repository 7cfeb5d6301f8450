package com.welvinor.slauncher.android.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import java.io.File;
import java.util.Collections;

/**
 * Shares the "message" (or the image at Intent.EXTRA_STREAM) through the Facebook app's share
 * dialog and returns its result: RESULT_OK with the dialog's values (read by
 * FacebookDialog.getNativeDialogDidComplete and getNativeDialogPostId), or RESULT_CANCELED with
 * "error" (also when the Facebook app is missing).
 */
public class FBShareActivity extends Activity {
	UiLifecycleHelper uiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHelper = new UiLifecycleHelper(this, null);
		try {
			start(getIntent().getExtras());
		} catch (Exception e) {
			sendResult(e, null);
		}
	}

	void start(Bundle extras) {
		String image = extras.getString(Intent.EXTRA_STREAM);
		FacebookDialog.Builder<?> builder;
		if (image == null)
			builder = new FacebookDialog.ShareDialogBuilder(this).setDescription(extras.getString("message"));
		else
			builder = new FacebookDialog.PhotoShareDialogBuilder(this).addPhotoFiles(Collections.singleton(new File(image)));
		uiHelper.trackPendingDialogCall(builder.build().present());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				sendResult(error, null);
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				sendResult(null, data);
			}
		});
	}

	void sendResult(Exception error, Bundle values) {
		Intent data = new Intent();
		if (error != null)
			data.putExtra("error", error.getMessage());
		else
			data.putExtras(values);
		setResult(error == null ? RESULT_OK : RESULT_CANCELED, data);
		finish();
	}
}
