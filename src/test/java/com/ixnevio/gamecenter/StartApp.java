/*
 * Runs a scripted session against GameCenterActivity under Robolectric and prints each step to
 * standard output instead of asserting. It prints the screen title, the debug button labels, the
 * client ids and the Basic log lines. It then logs in as demo/123456, fetches the servers, enters
 * server 10001, fetches the goods and buys product 1, waiting for Unity's reply after each call.
 */
package com.ixnevio.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.gamehiepkhach.kiemhiep.R;
import com.unity3d.player.UnityPlayer;
import com.welvinor.slauncher.android.SGameLauncherClient;
import com.welvinor.slauncher.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app: the stand-in server and GameCenterActivity, then a short session as the debug
 * buttons run it. Run by the README's start command (not a test: `mvn test` skips it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.reset();
		GameCenterActivity activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
		System.out.println("== Screen: " + activity.getTitle());
		for (int id : new int[] { R.id.server, R.id.login, R.id.quickLogin, R.id.accountcenter, R.id.payment, R.id.entergame })
			System.out.println("  [" + ((Button) activity.findViewById(id)).getText() + "]");
		System.out.println("== SDK client: game " + SGameLauncherClient.getAppId() + ", partner "
				+ SGameLauncherClient.getPartnerId() + ", refcode " + SGameLauncherClient.getRefcode());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Basic"))
			System.out.println("== " + item.msg);
		System.out.println("== Unity received so far: " + UnityPlayer.messages);

		step("login");
		activity.login("10001");
		Intent loginScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
		System.out.println("  screen opened: " + loginScreen.getComponent().getClassName());
		TestSupport.Result result = new TestSupport.Result();
		// Logs in directly through the client in place of typing into the login screen; the
		// printed code or error shows whether demo/123456 is accepted.
		SGameLauncherClient.getInstance(activity).Login("demo", "123456", result);
		TestSupport.waitFor(result::done);
		System.out.println("  demo/123456: code " + (result.value == null ? result.error : result.value.code));
		// Result code 1 tells the activity the login screen succeeded, which leads to
		// login_sucess.
		shadowOf(activity).receiveResult(loginScreen, 1, null);
		until("login_sucess");

		step("getServerList");
		activity.getServerList();
		until("server_list");

		step("loginServer(\"10001\")");
		activity.loginServer("10001");
		until("login_server");

		step("getGoodsList");
		activity.getGoodsList();
		until("goods_list");

		step("buy(\"1\")");
		activity.buy("1");
		Intent payment = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The printed extras show the view and extraParams the pay screen receives.
		System.out.println("  screen opened: " + payment.getComponent().getClassName() + " " + payment.getExtras());
	}

	private static void step(String name) {
		System.out.println("== " + name);
	}

	/** Waits until Unity received method (or its error). */
	private static void until(final String method) throws Exception {
		TestSupport.waitFor(() -> {
			synchronized (UnityPlayer.messages) {
				for (String line : UnityPlayer.messages)
					if (line.startsWith(Basic.UNITY_OBJECT + "." + method))
						return true;
			}
			return false;
		});
	}
}
