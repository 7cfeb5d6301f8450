/*
 * Robolectric tests of the login, register and logout screens. GameReceiver plays a game's
 * broadcast receiver, registered by listen() for the login and logout actions, so the tests see
 * what the SDK broadcasts. login() builds SgameLoginActivity, fills in its two fields and clicks
 * the button. The outcome then arrives asynchronously and is awaited with TestSupport.waitFor,
 * checking the toast, the screen's finishing state and result code, the broadcast user, and
 * Connection's current user and credentials.
 */
package com.welvinor.slauncher.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.widget.EditText;

import com.welvinor.core.SgameAction;
import com.welvinor.core.SgameReceiver;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.SGameLauncherClient;
import com.welvinor.slauncher.android.TestSupport;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.social.SgameService;
import com.welvinor.slauncher.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The login screen, registration from the form, logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Context context;
	private SGameLauncherClient client;

	/** A game's receiver, registered as a game registers it. */
	static class GameReceiver extends SgameReceiver {
		volatile User user;
		volatile boolean loggedOut;

		@Override
		public void onLoginFail(String errMsg) {
		}

		@Override
		public void onLoginSuccess(User user) {
			this.user = user;
		}

		@Override
		public void onLogoutSuccess() {
			loggedOut = true;
		}

		@Override
		public void onPaymentSuccess() {
		}
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		context = RuntimeEnvironment.getApplication();
		client = TestSupport.newClient(context);
	}

	private GameReceiver listen() {
		GameReceiver receiver = new GameReceiver();
		IntentFilter filter = new IntentFilter(SgameAction.LOGIN_SUCCESS_ACTION);
		filter.addAction(SgameAction.LOGOUT_SUCCESS_ACTION);
		// Only the two actions these tests check are subscribed.
		context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		return receiver;
	}

	private SgameLoginActivity login(String name, String pass) {
		SgameLoginActivity activity = Robolectric.buildActivity(SgameLoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.UsernameEditText)).setText(name);
		((EditText) activity.findViewById(R.id.PasswordEditText)).setText(pass);
		activity.findViewById(R.id.LoginButton).performClick();
		return activity;
	}

	@Test
	public void emptyFieldsShowTheirErrors() {
		// Empty name and password must each be flagged on their own field, and the screen must
		// stay open.
		SgameLoginActivity activity = login("", "");
		assertEquals(activity.getString(R.string.sgame_user_name_invalid_1),
				((EditText) activity.findViewById(R.id.UsernameEditText)).getError().toString());
		assertNotNull(((EditText) activity.findViewById(R.id.PasswordEditText)).getError());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void wrongPasswordToastsServerMessage() throws Exception {
		// The toast must carry the server's error text for a wrong password, and no session may
		// remain.
		SgameLoginActivity activity = login("demo", "sai-mat-khau");
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Sai tên đăng nhập hoặc mật khẩu", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertFalse(Connection.isLogin());
	}

	@Test
	public void successBroadcastsAndReturnsOne() throws Exception {
		// A first login screen is closed with its close button and fully destroyed before the real
		// login. Its result must stay RESULT_CANCELED, which shows a destroyed screen does not
		// react to a later login.
		ActivityController<SgameLoginActivity> closed = Robolectric.buildActivity(SgameLoginActivity.class).setup();
		closed.get().findViewById(R.id.Login_Close).performClick();
		closed.pause().stop().destroy();

		GameReceiver receiver = listen();
		SgameLoginActivity activity = login("demo", "123456");
		// The wait needs both the broadcast user and the finishing screen. On success the screen
		// returns result code 1.
		TestSupport.waitFor(() -> receiver.user != null && activity.isFinishing());
		assertEquals("demo", receiver.user.username);
		assertTrue(receiver.user.uid > 0);
		assertEquals(1, shadowOf(activity).getResultCode());
		// The screen closed before no longer hears logins.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(closed.get()).getResultCode());
	}

	@Test
	public void registerFormConvertsDeviceAccount() throws Exception {
		TestSupport.Result result = new TestSupport.Result();
		// A device-id account is created first. The form below must turn it into a named account
		// that keeps the same uid.
		Connection.RegisterOpenIdUser(TestSupport.uniqueName("dev"), Connection.ACCOUNT_DEVICEID, "", "", result);
		TestSupport.waitFor(result::done);
		int uid = Connection.getCurrentUser().uid;

		SgameRegisterActivity activity = Robolectric.buildActivity(SgameRegisterActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.txtRegName)).setText("demo");
		((EditText) activity.findViewById(R.id.txtRegPass)).setText("123456");
		activity.findViewById(R.id.btnRegister).performClick();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertFalse(activity.isFinishing());

		// A new unique name with an email then succeeds: RESULT_OK, the same uid, and credentials
		// switched to ACCOUNT_SGAME.
		String name = TestSupport.uniqueName("reg");
		((EditText) activity.findViewById(R.id.txtRegName)).setText(name);
		((EditText) activity.findViewById(R.id.txtRegEmail)).setText(name + "@mail.vn");
		activity.findViewById(R.id.btnRegister).performClick();
		TestSupport.waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(uid, Connection.getCurrentUser().uid);
		assertEquals(Connection.ACCOUNT_SGAME, Connection.getCredentials().userType);
	}

	@Test
	public void logoutBroadcastsAndOpensLogin() throws Exception {
		TestSupport.registerAndLogin(client);
		GameReceiver receiver = listen();
		TestSupport.Result result = new TestSupport.Result();
		// The client logout comes first and answers code 1. showLogoutDialog is then driven on a
		// host activity. The wait requires the logout broadcast, and the host must have started
		// the login screen.
		client.Logout(result);
		TestSupport.waitFor(result::done);
		assertEquals(1, result.value.code);

		SgameRegisterActivity host = Robolectric.buildActivity(SgameRegisterActivity.class).setup().get();
		SgameService.showLogoutDialog(host);
		TestSupport.waitFor(() -> receiver.loggedOut);
		assertFalse(Connection.isLogin());
		assertEquals(SgameLoginActivity.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
