/*
 * Robolectric tests of the Connection layer behind SGameLauncherClient, run against the test
 * server. They cover login, registration and saved credentials, session expiry with re-login, card
 * and coin wallet calls, transport failure, open-id login and the server list. Every request is
 * asynchronous. Each test passes a TestSupport.Result or a callback and spins the main looper with
 * waitFor until it is done, sometimes also until a follow-up fetch has landed so that no late
 * reply reaches the next test. setUp clears the SDK statics and creates a client for game 47 on
 * the application context.
 */
package com.welvinor.slauncher.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welvinor.network.Credentials;
import com.welvinor.slauncher.android.SGameLauncherClient;
import com.welvinor.slauncher.android.TestSupport;
import com.welvinor.slauncher.android.TestSupport.Result;
import com.welvinor.slauncher.android.lang.SimpleAPIStatus;
import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	private Context context;
	private SGameLauncherClient client;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		context = RuntimeEnvironment.getApplication();
		client = TestSupport.newClient(context);
	}

	@Test
	public void loginWithRightAndWrongPassword() throws Exception {
		Result wrong = new Result();
		client.Login("demo", "wrong", wrong);
		TestSupport.waitFor(wrong::done);
		// A wrong password yields error code 2, and no session is kept.
		assertEquals(2, wrong.error.getCode());
		assertFalse(Connection.isLogin());

		Result right = new Result();
		client.Login("demo", "123456", right);
		// Completion alone is not enough, because the login goes on to fetch the game. The wait
		// also requires Game.curGame to be filled before the partner id and refcode are read.
		TestSupport.waitFor(() -> right.done() && "Kiếm Hiệp".equals(Game.curGame.name));
		assertEquals(1, Connection.getCurrentUser().uid);
		assertEquals(1001, SGameLauncherClient.getPartnerId());
		assertEquals(2002, SGameLauncherClient.getRefcode());
	}

	@Test
	public void registerLogsInAndKeepsCredentialsForTheNextStart() throws Exception {
		String name = TestSupport.registerAndLogin(client);
		Result taken = new Result();
		// Registering the same name a second time fails with code 3.
		client.Register(name, "123456", name, "", "", taken);
		TestSupport.waitFor(taken::done);
		assertEquals(3, taken.error.getCode());

		// reset nulls the in-memory credentials by reflection. The values read after creating a
		// new client can therefore only come from what registration stored.
		TestSupport.reset();
		TestSupport.newClient(context);
		Credentials saved = Connection.getCredentials();
		assertEquals(name, saved.getOAuthToken());
		assertEquals("123456", saved.getOAuthTokenSecret());
		assertEquals(Connection.ACCOUNT_SGAME, saved.userType);
	}

	@Test
	public void expiredSessionReconnectsAndLogsInAgain() throws Exception {
		String name = TestSupport.registerAndLogin(client);
		// This is the session id from before logout. After logout the server no longer accepts it,
		// so the next wallet call meets an expired session.
		String oldSession = Connection.getPlatformApi().getSessionId();
		Result logout = new Result();
		client.Logout(logout);
		TestSupport.waitFor(logout::done);

		Result expired = new Result();
		Connection.GetCurrentUserWallet(expired, false);
		// The first call answers -17 and starts a reconnect in the background. Waiting for a new
		// session id makes sure the re-login is done before the second call, which then succeeds
		// with code 1 as the same user.
		TestSupport.waitFor(() -> expired.done() && !oldSession.equals(Connection.getSession().getSessionId()));
		assertEquals(-17, expired.value.code);

		Result wallet = new Result();
		Connection.GetCurrentUserWallet(wallet, false);
		TestSupport.waitFor(wallet::done);
		assertEquals(1, wallet.value.code);
		assertEquals(name, Connection.getCurrentUser().username);
	}

	@Test
	public void cardAndCoinsChangeTheWallet() throws Exception {
		TestSupport.registerAndLogin(client);
		int uid = Connection.getCurrentUser().uid;
		// 10001 is the first of the two servers game 47 lists.
		client.setServerId(10001);
		Result card = new Result();
		client.AddCardTicket(uid, "role", "10000000010", "101010101010", "viettel", card);
		TestSupport.waitFor(card::done);
		// This card's reply puts 20000 in cash. Moving 150 coins to the game then leaves 5000 on
		// the user, so each coin costs 100: 20000 - 150 × 100 = 5000.
		assertEquals(20000, card.value.values.getInt("cash"));

		Result coins = new Result();
		client.AddCoin(uid, "role", "10001", 150, coins);
		TestSupport.waitFor(coins::done);
		AtomicReference<User> user = new AtomicReference<User>();
		// The user is set only on success. Any failure stores null, and the wait below then runs
		// into its timeout.
		Connection.getCurrentUser((status, error, value) -> user.set(status == SimpleAPIStatus.success ? value : null));
		TestSupport.waitFor(() -> user.get() != null);
		assertEquals(5000, user.get().cash);
	}

	@Test
	public void transportFailureIsCode1000() throws Exception {
		// Port 1 on the loopback host refuses connections, so the request fails before any reply
		// and the client reports code 1000.
		Connection.getPlatformApi().setServerUrl("http://127.0.0.1:1/");
		Result result = new Result();
		client.Login("demo", "123456", result);
		TestSupport.waitFor(result::done);
		assertEquals(1000, result.error.getCode());
	}

	@Test
	public void openIdLoginAndServerList() throws Exception {
		Result result = new Result();
		String deviceId = TestSupport.uniqueName("device");
		// A device-id account is created with an empty phone. Waiting for a non-null phone makes
		// sure the user-info fetch that follows login has finished.
		Connection.RegisterOpenIdUser(deviceId, Connection.ACCOUNT_DEVICEID, "", deviceId + "@mail.vn", result);
		TestSupport.waitFor(() -> result.done() && Connection.getCurrentUser().phone != null);
		assertEquals(deviceId, Connection.getCurrentUser().username);
		// The server generates a password for the open-id account and returns it as passw.
		assertNotEquals("", result.value.values.getString("passw"));
		assertEquals(deviceId + "@mail.vn", Connection.getCurrentUser().email);
		assertEquals("", Connection.getCurrentUser().phone);

		AtomicReference<String> servers = new AtomicReference<String>();
		Connection.GetGameServerList(47, new Connection.OnGetServerListComplete() {
			@Override
			public void onSuccess(java.util.ArrayList<com.welvinor.network.PairValue> list) {
				// The first two entries' values are joined, and they must be the two server ids.
				servers.set(list.get(0).value + " " + list.get(1).value);
			}

			@Override
			public void onError(com.welvinor.slauncher.android.lang.Error error) {
				servers.set(error.getMessage());
			}
		});
		TestSupport.waitFor(() -> servers.get() != null);
		assertEquals("10001 10002", servers.get());
		assertTrue(Connection.isLogin());
	}
}
