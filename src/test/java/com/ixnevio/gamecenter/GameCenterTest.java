/*
 * Drives GameCenterActivity under Robolectric through the same public entry points Unity calls,
 * then checks the replies collected in UnityPlayer.messages. Each test starts from
 * TestSupport.reset and a newly built activity. The received and await helpers read that message
 * log, and login runs the full login-screen round trip that the server, purchase and user-info
 * tests need first. Order matters in those tests: the server list must arrive before loginServer,
 * and the goods list before buy can build its extras.
 */
package com.ixnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import java.lang.reflect.Field;

import com.gamehiepkhach.kiemhiep.R;
import com.ixnevio.notification.SharePreferenceUtl;
import com.unity3d.player.UnityPlayer;
import com.welvinor.slauncher.android.SGameLauncherClient;
import com.welvinor.slauncher.android.TestSupport;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.ui.SgameHomeActivity;
import com.welvinor.slauncher.android.ui.SgameLoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * GameCenterActivity's jobs as Unity calls them, checked by what Unity received.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {

	/**
	 * Rebuilt for every test; setup() takes it through create, start and resume, so it is ready
	 * for calls.
	 */
	private GameCenterActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
	}

	/** What Unity received as method, or null. */
	private static String received(String method) {
		// Lines are matched as OBJECT.method(args): the head match plus dropping the last
		// character leaves just args, so a line X.platform(sgame) gives sgame.
		String head = Basic.UNITY_OBJECT + "." + method + "(";
		// Iterating under the list's own lock keeps a concurrent append from breaking the loop,
		// since replies can arrive while waitFor polls.
		synchronized (UnityPlayer.messages) {
			for (String line : UnityPlayer.messages)
				if (line.startsWith(head))
					return line.substring(head.length(), line.length() - 1);
		}
		return null;
	}

	private static String await(final String method) throws Exception {
		// Also waking on method_error ends the wait early when the call fails, and assertNull then
		// fails the test with the error text.
		TestSupport.waitFor(() -> received(method) != null || received(method + "_error") != null);
		assertNull(received(method + "_error"));
		return received(method);
	}

	/** Opens the login screen as Unity does, logs a new user in, returns the screen's result. */
	private String login() throws Exception {
		activity.login("10001");
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SgameLoginActivity.class.getName(), screen.intent.getComponent().getClassName());
		assertEquals(3, screen.requestCode);
		// The account is created and logged in directly through the client, in place of typing
		// into the login screen, which Robolectric only records and does not run.
		TestSupport.registerAndLogin(SGameLauncherClient.getInstance(activity));
		// Result code 1 makes the activity report login_sucess with empty args; code 0 reports
		// nothing, as the next test shows.
		shadowOf(activity).receiveResult(screen.intent, 1, null);
		assertEquals("", received("login_sucess"));
		// This uid is what later replies must carry as userId and platform_user_id.
		return String.valueOf(Connection.getCurrentUser().uid);
	}

	@Test
	public void startSetsUpClientShowsButtonsAndRecordsSteps() {
		assertSame(activity, UnityPlayer.currentActivity);
		assertEquals(47, SGameLauncherClient.getAppId());
		assertEquals(1001, SGameLauncherClient.getPartnerId());
		assertEquals(2002, SGameLauncherClient.getRefcode());
		for (int id : new int[] { R.id.server, R.id.login, R.id.quickLogin, R.id.accountcenter, R.id.payment, R.id.entergame })
			assertTrue(((Button) activity.findViewById(id)).getText().length() > 0);
		activity.gameStepInfo("5", "boss");
		// Steps are checked through the Basic log tag: step 0 at start-up, and step 5 boss from
		// this call, with id and name joined by a space.
		String steps = ShadowLog.getLogsForTag("Basic").toString();
		assertTrue(steps, steps.contains("step 0") && steps.contains("step 5 boss"));
	}

	@Test
	public void loginSendsLoginSuccessAndKeepsPlatformIds() throws Exception {
		// A login screen closed without logging in reports no success.
		Connection.logout();
		activity.login("10001");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0, null);
		assertNull(received("login_sucess"));

		String uid = login();
		// Even with a user already logged in, loginEx opens the login screen again under request
		// code 3.
		activity.loginEx("10001", 0);
		assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		activity.getPlatform();
		activity.getPlatformUserId();
		assertEquals("sgame", received("platform"));
		assertEquals(uid, received("platform_user_id"));
	}

	@Test
	public void serverAndGoodsListsReachUnity() throws Exception {
		activity.getServerList();
		// The reply is a JSON array, and its first server must be 10001, the id the other tests
		// log into.
		assertEquals("10001", new JSONArray(await("server_list")).getJSONObject(0).getString("sid"));
		activity.getGoodsList();
		assertEquals("1", new JSONArray(await("goods_list")).getJSONObject(0).getString("id"));
	}

	@Test
	public void loginServerRegistersCharacterAndSendsLoginCentreReply() throws Exception {
		String uid = login();
		activity.getServerList();
		await("server_list");
		// Awaiting server_list first means loginServer runs with the list already received.
		activity.loginServer("10001");
		JSONObject reply = new JSONObject(await("login_server"));
		// Code 1 means success; the reply text is used as the failure message, so a rejected login
		// shows what came back.
		assertEquals(reply.toString(), 1, reply.getInt("code"));
		assertEquals(uid, reply.getString("userId"));
		// The character id is set to the platform uid, and the chosen server becomes the client's
		// server id.
		assertEquals(uid, Connection.getSession().getCharacterId());
		assertEquals(10001, SGameLauncherClient.getServerId());
	}

	@Test
	public void buyOpensPayCardScreenWithProductExtra() throws Exception {
		String uid = login();
		activity.getServerList();
		await("server_list");
		activity.loginServer("10001");
		await("login_server");
		activity.getGoodsList();
		JSONObject product = new JSONArray(await("goods_list")).getJSONObject(0);
		activity.buy("1");
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SgameHomeActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals(R.id.sgame_menu_paycards, screen.getIntExtra("view", 0));
		// extra joins server, product id and uid with bars, for example 10001|1|uid; name and
		// price are copied from the product's name and amount.
		assertEquals("name=" + product.getString("name") + "&price=" + product.getString("amount") + "&extra=10001|1|" + uid,
				screen.getStringExtra("extraParams"));
		// An id that is not in the goods list still opens the pay-card view, just without
		// extraParams.
		activity.buy("hw5");
		screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(R.id.sgame_menu_paycards, screen.getIntExtra("view", 0));
		assertFalse(screen.hasExtra("extraParams"));
	}

	@Test
	public void buyWithoutProductListShowsNoShoppingDialog() {
		// No goods list has been fetched in this test, so buy shows the dialog and starts nothing.
		activity.buy("1");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("no shopping", shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void isLoginAndLoginoutReachUnity() throws Exception {
		activity.isLogin();
		assertEquals("false", received("auth_status"));
		login();
		// Cleared because received returns the first match, and the earlier false would otherwise
		// be read again.
		synchronized (UnityPlayer.messages) {
			UnityPlayer.messages.clear();
		}
		activity.isLogin();
		assertEquals("true", received("auth_status"));
		activity.loginout();
		assertEquals("", received("auth_logout"));
	}

	@Test
	public void updateInfoSendsCurrentUser() throws Exception {
		login();
		activity.updateInfo();
		JSONObject info = new JSONObject(await("user_info"));
		assertEquals(Connection.getCurrentUser().username, info.getString("username"));
	}

	@Test
	public void showWebPageShowsWebDialog() {
		// The loaded url gains a t= query parameter; the prefix check accepts any value for it.
		activity.showWebPage("http://127.0.0.1:18765/forum", 1);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shadowOf(activity.mWebView).getLastLoadedUrl().startsWith("http://127.0.0.1:18765/forum?t="));
	}

	@Test
	public void notificationsAreScheduledCancelledAndShownWhenDue() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// The arguments are the text, a delay in seconds and a third value given as 0; each call
		// schedules one alarm.
		activity.pushNotification("Boss xuất hiện", 60, 0);
		activity.pushNotification("Sự kiện mới", 120, 0);
		assertEquals(2, countAlarms(alarms));
		assertTrue(SharePreferenceUtl.getNUMValue(activity) > 0);

		// Firing the alarm and then idling the main looper lets the posted notification be
		// delivered.
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(activity.getString(R.string.app_name), shadowOf(shown).getContentTitle().toString());
		assertEquals("Boss xuất hiện", shadowOf(shown).getContentText().toString());
		assertEquals(GameCenterActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		long now = System.currentTimeMillis();
		// 2500000 seconds is about 29 days, and 2500000L * 1000 = 2.5e9 ms is beyond int range, so
		// the trigger time must be computed in long.
		activity.pushNotification("Kỷ niệm 1 tháng", 2500000, 0);
		// The latest trigger among all alarms is taken, since the new alarm need not be the next
		// one to fire.
		ShadowAlarmManager.ScheduledAlarm late = alarms.peekNextScheduledAlarm();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (alarm.getTriggerAtMs() > late.getTriggerAtMs())
				late = alarm;
		assertTrue(late.getTriggerAtMs() >= now + 2500000L * 1000);

		// After a restart of the app, a new notification still gets its own alarm.
		Field nextId = BaseMainActivity.class.getDeclaredField("notificationId");
		nextId.setAccessible(true);
		// Setting the static counter back to 1 reuses an id already handed out, and the new alarm
		// must not replace the existing one.
		nextId.setInt(null, 1);
		int scheduled = countAlarms(alarms);
		activity.pushNotification("Sự kiện mới", 60, 0);
		assertEquals(scheduled + 1, countAlarms(alarms));

		// Clearing cancels every pending alarm and resets the stored count to zero.
		activity.cleanAllNotifi();
		assertEquals(0, countAlarms(alarms));
		assertEquals(0, SharePreferenceUtl.getNUMValue(activity));
	}

	private static int countAlarms(ShadowAlarmManager alarms) {
		int n = 0;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (alarm.operation != null)
				n++;
		return n;
	}
}
