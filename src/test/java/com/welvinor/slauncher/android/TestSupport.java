package com.welvinor.slauncher.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.welvinor.network.RequestResult;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Game;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import server.StandInServer;

/**
 * What the tests share: the stand-in server, a clean SDK state, waiting for replies.
 */
public final class TestSupport {
	private static final AtomicInteger sCounter = new AtomicInteger();

	/** Starts the stand-in server and forgets what an earlier test left in the SDK's statics. */
	public static void reset() throws Exception {
		StandInServer.ensureStarted();
		SGameLauncherClient.sInstance = null;
		SGameLauncherClient.mSgameButton = null;
		SGameLauncherClient.mButtonIndicator = null;
		SGameLauncherClient.mNumMessages = 0;
		Game.curGame = null;
		Sgame.setMainActivity(null);
		for (String name : new String[] { "mCredentials", "mUserAccounts", "mMyIP" }) {
			Field field = Connection.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		Field expiries = Connection.class.getDeclaredField("mRequestCount");
		expiries.setAccessible(true);
		expiries.setInt(null, 0);
		Connection.mIsFirstLogin = false;
		Connection.getSession().setCharacterId(null);
		Connection.getSession().setGame(null);
		synchronized (UnityPlayer.messages) {
			UnityPlayer.messages.clear();
		}
	}

	public static String uniqueName(String prefix) {
		return prefix + (System.currentTimeMillis() % 1000000) + "x" + sCounter.incrementAndGet();
	}

	/** Runs the main looper until condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The SDK client as the game sets it up: game 47. */
	public static SGameLauncherClient newClient(Context context) {
		SGameLauncherClient client = SGameLauncherClient.getInstance(context);
		client.setClientData(context, 47);
		return client;
	}

	/**
	 * Registers a new account through the client, waits until it is logged in and the login has
	 * fetched the user's info and the game, so that no reply of it comes later; password "123456".
	 */
	public static String registerAndLogin(SGameLauncherClient client) throws Exception {
		String name = uniqueName("u");
		Result result = new Result();
		client.Register(name, "123456", name, name + "@mail.vn", "0900000000", result);
		waitFor(result::done);
		assertTrue(String.valueOf(result.error), result.value != null && Connection.isLogin());
		waitFor(() -> Connection.getCurrentUser().phone != null && Connection.getSession().getGame() != null);
		return name;
	}

	/** Records the outcome of one request. */
	public static class Result implements Connection.IRequestHandler {
		public volatile RequestResult value;
		public volatile Error error;
		public volatile boolean failed;

		@Override
		public void onError(Error error, String data) {
			this.error = error;
			failed = true;
		}

		@Override
		public void onComplete(RequestResult value) {
			this.value = value;
		}

		public boolean done() {
			return value != null || failed;
		}
	}
}
