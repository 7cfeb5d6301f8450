/*
 * Shows a form with the current user's mobile, e-mail and id card, and saves the three fields
 * through Connection.updateUserInfo. When Connection has a current user the fields start from it;
 * otherwise they start empty. Both outcomes are posted to a Handler built in onCreate, which
 * passes them to SgameHandler to be shown as a toast.
 */
package com.welvinor.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvinor.network.RequestResult;
import com.welvinor.network.StringNameValueMap;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.User;

/**
 * The current user's mobile, e-mail and id card, saved on the payment server.
 */
@SuppressLint("HandlerLeak")
public class EditProfileView extends Fragment implements View.OnClickListener {
	Handler mHandler;
	EditText txtMobile, txtEmail, txtIdCard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate on the main thread, so messages posted from reply callbacks are
		// handled there; SgameHandler ignores them once the fragment has no activity.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				SgameHandler.handleMessage(getActivity(), msg);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup frame = (ViewGroup) inflater.inflate(R.layout.sgame_editprofile, container, false);
		txtMobile = (EditText) frame.findViewById(R.id.txtEditMobile);
		txtEmail = (EditText) frame.findViewById(R.id.txtEditEmail);
		txtIdCard = (EditText) frame.findViewById(R.id.txtEditIdCard);
		frame.findViewById(R.id.btnEditSave).setOnClickListener(this);
		User user = Connection.getCurrentUser();
		if (user != null) {
			txtMobile.setText(user.phone);
			txtEmail.setText(user.email);
			txtIdCard.setText(user.idcard);
		}
		return frame;
	}

	@Override
	public void onClick(View v) {
		// All three fields are sent on every save, including unchanged or empty ones.
		StringNameValueMap values = new StringNameValueMap();
		values.Add("mobile", txtMobile.getText().toString());
		values.Add("email", txtEmail.getText().toString());
		values.Add("idcard", txtIdCard.getText().toString());
		Connection.updateUserInfo(values, new Connection.IRequestHandler() {
			@Override
			public void onComplete(RequestResult value) {
				// what -2 makes SgameHandler show the string whose id is in arg1.
				mHandler.sendMessage(mHandler.obtainMessage(-2, R.string.sgame_edit_profile_success, 0));
			}

			@Override
			public void onError(Error error, String data) {
				// what -1 shows the error's text, because SgameHandler calls toString on obj.
				mHandler.sendMessage(mHandler.obtainMessage(-1, error));
			}
		});
	}
}
