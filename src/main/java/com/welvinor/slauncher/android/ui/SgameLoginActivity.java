/*
 * Collects a user name and password, checks they are non-empty, and hands them to
 * Connection.LoginSgameAccount while a progress view replaces the form. The request callback does
 * not update views itself. It sends a LOGIN_SUCCESS_ACTION or LOGIN_FAIL_ACTION broadcast, and the
 * LoginReceiver registered in onCreate turns that into hiding the progress view. Success finishes
 * with result 1 and failure shows the message in a toast. Closing returns 0 and quitting returns
 * 2.
 */
package com.welvinor.slauncher.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvinor.core.SgameAction;
import com.welvinor.core.SgameReceiver;
import com.welvinor.network.Credentials;
import com.welvinor.network.RequestResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.AppData;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.User;

/**
 * A login screen that offers login via user name/password.
 */

public class SgameLoginActivity extends Activity implements View.OnClickListener {
	public static final String EXTRA_EMAIL = "com.welvinor.android.slauncher.extra.EMAIL";
	private static final String TAG = "SgameLogin";

	/**
	 * Held so onDestroy unregisters the same instance that onCreate registered.
	 */
	private LoginReceiver receiver;

	/**
	 * Self reference used by the inner receiver for setResult and as the toast context.
	 */
	SgameLoginActivity mLoginActivity;
	AppData mAppData;

	// UI references.
	private EditText mUserNameView;
	private EditText mPasswordView;
	private View mLoginFormView;
	private View mLoginStatusView;
	private TextView mLoginStatusMessageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoginActivity = this;

		setContentView(R.layout.sgame_login_sgame);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Set up the login form.

		mUserNameView = (EditText) findViewById(R.id.UsernameEditText);

		mPasswordView = (EditText) findViewById(R.id.PasswordEditText);

		// When stored credentials exist, the two fields are prefilled from their OAuth token and
		// token secret.
		Credentials cred = Connection.getCredentials();
		if (cred != null) {
			mUserNameView.setText(cred.getOAuthToken());
			mPasswordView.setText(cred.getOAuthTokenSecret());
		}

		mPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// The login editor action or the Enter key, reported as IME_NULL, submits
						// the form the same way the login button does.
						if (id == R.id.login || id == EditorInfo.IME_NULL) {
							gotoLogin();
							return true;
						}
						return false;
					}
				});

		mLoginFormView = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.login_status);
		mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

		findViewById(R.id.LoginButton).setOnClickListener(this);
		findViewById(R.id.ForgetPasswordLink).setOnClickListener(this);
		findViewById(R.id.Login_Close).setOnClickListener(this);

		// Register broadcast receiver
		receiver = new LoginReceiver();
		// The receiver listens only on the local broadcast manager, so only the local copy of each
		// login broadcast reaches it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SgameAction.LOGIN_SUCCESS_ACTION);
		intentFilter.addAction(SgameAction.LOGIN_FAIL_ACTION);
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.LoginButton) {
			gotoLogin();
		} else if (view.getId() == R.id.Login_Close) {
			// Result 0 is neither quit nor success; SgameHomeActivity treats every result but 2 as
			// a return to the games list.
			setResult(0);
			finish();
		} else if (view.getId() == R.id.ForgetPasswordLink) {
			gotoForgetPassword();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.sgame_login, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		if (id == R.id.sgame_menu_quit) {
			this.setResult(2);
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public void gotoForgetPassword() {
		Uri uri = Uri.parse("https://accounts.example/forgotpass");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * Password is checked before user name, so when both are empty each field gets its error but
	 * focus lands on the user name field.
	 */
	public void gotoLogin() {
		mMsg = "";
		// Reset errors.
		mUserNameView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the login attempt.
		String userName = mUserNameView.getText().toString();
		String password = mPasswordView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid password, if the user entered one.
		if (TextUtils.isEmpty(password)) {
			mPasswordView.setError(getString(R.string.sgame_password_invalid_2));
			focusView = mPasswordView;
			cancel = true;
		} else if (password.length() < 1) {
			mPasswordView.setError(getString(R.string.sgame_password_invalid_1));
			focusView = mPasswordView;
			cancel = true;
		}

		// Check for a valid user name.
		if (TextUtils.isEmpty(userName)) {
			mUserNameView
					.setError(getString(R.string.sgame_user_name_invalid_1));
			focusView = mUserNameView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {

			// Show a progress spinner, and kick off the user login attempt.
			mLoginStatusMessageView.setText(R.string.sgame_logging_in);
			showProgress(true);

			// The handler reports only through broadcasts, leaving all view changes to
			// LoginReceiver.
			Connection.LoginSgameAccount(userName, password,
					new Connection.IRequestHandler() {

						@Override
						public void onError(com.welvinor.slauncher.android.lang.Error error, String response) {
							if (error != null) {
								// Network errors get the localized network message; any other
								// error passes its own message through.
								if (error.getCode() == ErrorMap.NETWORK_ERROR.getCode()) {
									mMsg = getString(R.string.sgame_errror_network);
								} else {
									mMsg = error.getMessage();
								}

								// The intent is sent twice: locally, which is how LoginReceiver
								// hears it, and as an app-wide broadcast limited to this package
								// by setPackage.
								try {
									Intent intent = new Intent(
											SgameAction.LOGIN_FAIL_ACTION);
									intent.putExtra("msg",
											mMsg);
									intent.setPackage(getPackageName());
									LocalBroadcastManager.getInstance(
											getApplicationContext())
											.sendBroadcast(intent);
									getApplicationContext().sendBroadcast(
											intent);									
								} catch (Exception ex) {
									Log.d(TAG,
											"Can not send to Broadcast. Error "
													+ ex.getMessage());
								}
							}// end of 'error' checking.
						}

						@Override
						public void onComplete(RequestResult result) {
							// Parse user's data
							int uid = 0;
							try {
								// A missing or unreadable uid leaves 0, and the success broadcast
								// then carries neither the uid nor the userName extra.
								uid = result.values.getInt("uid");
							} catch (Exception ex) {
								Log.d(TAG,
										"error in get Uid " + ex.getMessage());
							}

							try {
								Intent intent = new Intent(
										SgameAction.LOGIN_SUCCESS_ACTION);
								if (uid != 0) {
									intent.putExtra("uid",
											uid);
									intent.putExtra("userName",
											userName);
								}
								intent.setPackage(getPackageName());
								LocalBroadcastManager.getInstance(
										getApplicationContext())
										.sendBroadcast(intent);
								getApplicationContext().sendBroadcast(intent);
								
							} catch (Exception ex) {
								Log.d(TAG,
										"Not send SgameReceiver. error: "	+ ex.getMessage());
							}
						}
					});

		}
	}

	/**
	 * Shows the status view in place of the form while a login is running, and the form again once
	 * a result arrives.
	 */
	private void showProgress(boolean show) {
		mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);

		ViewGroup vg = (ViewGroup) findViewById(R.id.LoginLinearLayout1);
		vg.refreshDrawableState();
	}

	/**
	 * Last failure message, cleared at each attempt and sent as the "msg" extra of the fail
	 * broadcast.
	 */
	String mMsg = null;

	/**
	 * Reacts to the two login actions registered in onCreate; logout and payment callbacks do
	 * nothing here.
	 */
	private class LoginReceiver extends SgameReceiver {
		@Override
		public void onLoginSuccess(User user) {
			showProgress(false);
			Log.d(TAG, "receiver Login: " + user.toString());
			
			// Result 1 reports a successful login to the calling activity.
			mLoginActivity.setResult(1);
			finish();
		}

		@Override
		public void onLogoutSuccess() {
			
		}

		@Override
		public void onPaymentSuccess() {

		}

		@Override
		public void onLoginFail(String errorMsg) {
			showProgress(false);
			Log.d(TAG, "receiver Login. error msg" + errorMsg);
			// The failure message is shown while the form stays open for another attempt.
			Toast.makeText(mLoginActivity, errorMsg, Toast.LENGTH_LONG).show();
		}
	}

}
