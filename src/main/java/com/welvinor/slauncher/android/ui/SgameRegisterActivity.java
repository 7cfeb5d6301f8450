/*
 * Shows a registration form and, when the button is tapped, sends its four fields to
 * Connection.RegisterSgameAccount, leaving the outcome to the request's callback. On completion
 * the screen sets its result and closes, so the caller learns of it through onActivityResult. On
 * an error the form stays open for another try.
 */
package com.welvinor.slauncher.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welvinor.network.RequestResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.social.Connection;

/**
 * Registers a Sgame account, converting the device-id account in use. Success returns RESULT_OK.
 */
public class SgameRegisterActivity extends Activity implements View.OnClickListener {
	private EditText txtName, txtPass, txtEmail, txtMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sgame_register);

		txtName = (EditText) findViewById(R.id.txtRegName);
		txtPass = (EditText) findViewById(R.id.txtRegPass);
		txtEmail = (EditText) findViewById(R.id.txtRegEmail);
		txtMobile = (EditText) findViewById(R.id.txtRegMobile);
		findViewById(R.id.btnRegister).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The empty third argument and the true flag are fixed here, because the form only
		// collects name, password, email and mobile.
		Connection.RegisterSgameAccount(txtName.getText().toString(),
				txtPass.getText().toString(), "", txtEmail.getText().toString(),
				txtMobile.getText().toString(), true, new Connection.IRequestHandler() {
					@Override
					public void onError(Error error, String data) {
						// A null error shows no toast, so in that case the user sees nothing
						// happen.
						if (error != null) {
							Toast.makeText(SgameRegisterActivity.this, error.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onComplete(RequestResult value) {
						setResult(RESULT_OK);
						finish();
					}
				});
	}
}
