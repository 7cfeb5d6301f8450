/*
 * Robolectric tests of the pay screens inside SgameHomeActivity: paying by card, moving coins to a
 * game server, the ATM web page and Google Play purchases. setUp resets the SDK and registers and
 * logs in a new user, so each test starts with an empty wallet. start() opens the home activity on
 * a given view with optional extraParams and waits until that view's submit button exists.
 * wallet() reads the balance from the server, and useCard() charges a card through Connection
 * without a screen. Replies arrive later, so tests wait on toasts, text or log entries, even after
 * the screen was left or destroyed.
 */
package com.welvinor.slauncher.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvinor.googlepay.IabHelper;
import com.welvinor.googlepay.Purchase;
import com.welvinor.network.PairValue;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.SGameLauncherClient;
import com.welvinor.slauncher.android.TestSupport;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Game;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The pay screens and the screen of the game's buy: pay card, coins, ATM page and Google Play. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private String name;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		name = TestSupport.registerAndLogin(TestSupport.newClient(game));
	}

	private static SgameHomeActivity open(int viewId, String extraParams) throws Exception {
		return start(viewId, extraParams).get();
	}

	private static ActivityController<SgameHomeActivity> start(int viewId, String extraParams) throws Exception {
		Intent intent = new Intent().putExtra("view", viewId).putExtra("extraParams", extraParams);
		ActivityController<SgameHomeActivity> screen = Robolectric.buildActivity(SgameHomeActivity.class, intent).setup();
		// The card page is ready when its add-card button exists. Every other view these tests
		// open is the coin page, which is ready when its add-coin button exists.
		int shown = viewId == R.id.sgame_menu_paycards ? R.id.btnAddCard : R.id.btn_addcoin;
		TestSupport.waitFor(() -> screen.get().findViewById(shown) != null);
		return screen;
	}

	/**
	 * Counts the log lines of a tag that start with prefix. This shows a card reply was handled
	 * even when no screen is left to show a toast.
	 */
	private static int logCount(String tag, String prefix) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.startsWith(prefix))
				n++;
		return n;
	}

	private static View tab(SgameHomeActivity activity, int tabId, int shown) throws Exception {
		activity.findViewById(tabId).performClick();
		TestSupport.waitFor(() -> activity.findViewById(shown) != null);
		return activity.findViewById(shown);
	}

	private static long wallet() throws Exception {
		TestSupport.Result result = new TestSupport.Result();
		Connection.GetCurrentUserWallet(result, false);
		TestSupport.waitFor(result::done);
		return result.value.values.getLong("cash");
	}

	/** A card used through the client's call, not the screen. */
	private static void useCard(String type, String serial, String pin) throws Exception {
		TestSupport.Result result = new TestSupport.Result();
		// Only pin, serial and type are given, and the other arguments are null. The call must
		// answer code 1.
		Connection.AddCardTicket(null, pin, serial, type, null, null, result, false);
		TestSupport.waitFor(result::done);
		assertEquals(1, result.value.code);
	}

	/**
	 * The spinner index selects the card type; the tests use 0, 1 and 2.
	 */
	private static void payCard(SgameHomeActivity activity, int type, String serial, String pin) {
		((Spinner) activity.findViewById(R.id.spCards)).setSelection(type);
		((EditText) activity.findViewById(R.id.txtSerial)).setText(serial);
		((EditText) activity.findViewById(R.id.txtPincode)).setText(pin);
		activity.findViewById(R.id.btnAddCard).performClick();
	}

	private static void toast(String text) throws Exception {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cardAddsItsValueToTheWallet() throws Exception {
		SgameHomeActivity activity = open(R.id.sgame_menu_paycards, null);
		// The toast reports 100 coins while the wallet's cash reads 10000, so the wallet counts
		// 100 cash per coin.
		payCard(activity, 1, "20000000001", "444444444444");
		toast("Nạp thẻ thành công 100 xu");
		assertEquals(10000, wallet());
		// Opened by the game, the screen shows the message, then returns to the game.
		assertFalse(activity.isFinishing());
		// Advancing the looper's clock by two seconds runs the delayed close. The screen then
		// finishes with result code 1 for the game.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
	}

	@Test
	public void cardReplyAfterTheScreenIsLeftOrClosed() throws Exception {
		SgameHomeActivity left = open(R.id.sgame_menu_paycards, null);
		payCard(left, 0, "10000000001", "111111111111");
		// The screen moves to the games view before the reply arrives, and the success toast must
		// still appear.
		left.onSideNavigationItemClick(R.id.sgame_menu_games, null);
		toast("Nạp thẻ thành công 100 xu");

		ActivityController<SgameHomeActivity> closed = start(R.id.sgame_menu_paycards, null);
		payCard(closed.get(), 0, "10000000002", "222222222222");
		// The screen is destroyed before the second reply arrives. The two purchase log entries
		// show that both replies were handled, and the wallet then holds 2 × 10000 = 20000.
		closed.pause().stop().destroy();
		TestSupport.waitFor(() -> logCount("AppsFlyer", "event purchase") == 2);
		assertEquals(20000, wallet());
	}

	@Test
	public void usedCardShowsTheServerError() throws Exception {
		// The card is spent through Connection first. The screen's attempt with the same serial
		// and pin then gets the used-card error, and the wallet stays at the first 10000.
		useCard("vms", "30000000001", "555555555555");
		payCard(open(R.id.sgame_menu_paycards, null), 2, "30000000001", "555555555555");
		toast("Thẻ đã được sử dụng");
		assertEquals(10000, wallet());
	}

	@Test
	public void buyShowsTheProductLine() throws Exception {
		// extraParams is a query-style string. Only name and price appear on the product line; the
		// extra value is not shown.
		SgameHomeActivity activity = open(R.id.sgame_menu_paycards, "name=Gói 100 KNB&price=20000&extra=10001|1|7");
		TextView line = activity.findViewById(R.id.extraPayText);
		assertEquals(View.VISIBLE, line.getVisibility());
		assertEquals("Thanh toán Gói 100 KNB, giá 20000", line.getText().toString());
	}

	@Test
	public void coinsGoToTheChosenServerFromOneHundred() throws Exception {
		useCard("viettel", "10000000003", "333333333333");
		SgameHomeActivity activity = open(R.id.sgame_menu_addcoins, null);
		// Refreshing loads the wallet and the server list. The wait needs cash '100', which is
		// 10000 / 100, and both servers in the spinner.
		activity.onSideNavigationItemClick(R.id.sgame_menu_refresh, null);
		TextView cash = activity.findViewById(R.id.tvYourCash);
		Spinner servers = activity.findViewById(R.id.spCoinGameServer);
		TestSupport.waitFor(() -> cash.getText().toString().equals("100") && servers.getCount() == 2);
		EditText amount = activity.findViewById(R.id.txtAmount);
		// 0 is rejected as invalid and 50 as below the minimum of 100. The toasts are read at
		// once, so both checks happen without a reply.
		amount.setText("0");
		activity.findViewById(R.id.btn_addcoin).performClick();
		assertEquals("Số xu không hợp lệ", ShadowToast.getTextOfLatestToast());
		amount.setText("50");
		activity.findViewById(R.id.btn_addcoin).performClick();
		assertEquals("Số xu chuyển tối thiểu là 100", ShadowToast.getTextOfLatestToast());

		// Index 1 picks the second server. Moving all 100 coins leaves '0' on screen and in the
		// wallet.
		servers.setSelection(1);
		amount.setText("100");
		activity.findViewById(R.id.btn_addcoin).performClick();
		toast("Chuyển xu vào game thành công");
		TestSupport.waitFor(() -> cash.getText().toString().equals("0"));
		assertEquals(0, wallet());

		// The session and game are captured so the final wait can see the background re-login
		// replace both.
		String session = Connection.getSession().getSessionId();
		Game game = Game.curGame;
		// A reply without cash, as when the server has dropped the session, leaves the balance.
		TestSupport.Result logout = new TestSupport.Result();
		SGameLauncherClient.getInstance(activity).Logout(logout);
		TestSupport.waitFor(logout::done);
		// After logout the reply carries no cash, so the shown balance must stay '0' while the
		// session-expired toast appears.
		activity.findViewById(R.id.btn_addcoin).performClick();
		toast("Phiên làm việc đã hết hạn, vui lòng đăng nhập lại");
		assertEquals("0", cash.getText().toString());
		// The SDK logs in again in the background; its replies must not reach the next test.
		TestSupport.waitFor(() -> !session.equals(Connection.getSession().getSessionId()) && Game.curGame != game
				&& Connection.getCurrentUser().phone != null);
	}

	@Test
	public void coinsWithoutTheServerListOrAfterTheScreenClosed() throws Exception {
		useCard("viettel", "10000000004", "404040404040");
		ActivityController<SgameHomeActivity> screen = start(R.id.sgame_menu_addcoins, null);
		screen.get().onSideNavigationItemClick(R.id.sgame_menu_refresh, null);
		Spinner servers = screen.get().findViewById(R.id.spCoinGameServer);
		TextView cash = screen.get().findViewById(R.id.tvYourCash);
		TestSupport.waitFor(() -> cash.getText().toString().equals("100") && servers.getCount() == 2);
		((EditText) screen.get().findViewById(R.id.txtAmount)).setText("100");

		// The server list gone, as when the game data is fetched again: nothing is sent.
		ArrayList<PairValue> list = Game.curGame.servers;
		// With servers null the click must send nothing. The short sleep gives any request time to
		// reach the server before the wallet is read.
		Game.curGame.servers = null;
		screen.get().findViewById(R.id.btn_addcoin).performClick();
		Thread.sleep(300);
		assertEquals(10000, wallet());

		Game.curGame.servers = list;
		screen.get().findViewById(R.id.btn_addcoin).performClick();
		// The screen is destroyed right after the click. The reply must still set the cash view
		// the test holds to '0', and the server wallet must read 0.
		screen.pause().stop().destroy();
		TestSupport.waitFor(() -> cash.getText().toString().equals("0"));
		assertEquals(0, wallet());
	}

	@Test
	public void atmPageGetsTheUserAndGame() throws Exception {
		WebView page = (WebView) tab(open(R.id.sgame_menu_paycards, null), R.id.tab_atmpay, R.id.webview);
		// The URL carries the user name, game 47 and server 0, since no server has been chosen on
		// this screen.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("?userName=" + name + "&gameId=47&gameServerId=0"));
	}

	@Test
	public void googlePlayPurchaseAnsweredUnpaidShowsTheError() throws Exception {
		// Buying on the Google Play tab is answered unpaid here. This must raise an alert starting
		// with the transaction-error text and leave the wallet at 0.
		tab(open(R.id.sgame_menu_paycards, null), R.id.tab_googlepay, R.id.btnBuy).performClick();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("Lỗi giao dịch!"));
		assertEquals(0, wallet());
	}

	@Test
	public void ownedPurchasesFailingTheSignatureCheckAreNotSent() throws Exception {
		ArrayList<Purchase> owned = new ArrayList<Purchase>();
		for (String sku : new String[] { "gold1", "gold5", "gold10" }) {
			// Three owned purchases, all with the same signature string, are queued in IabHelper
			// before the screen opens. Opening the Google Play tab then checks each of them.
			owned.add(new Purchase("{\"orderId\":\"GPA." + sku + "\",\"productId\":\"kiemhiep." + sku + "\",\"purchaseToken\":\"t\"}", "c2ln"));
			IabHelper.addOwnedPurchase(owned.get(owned.size() - 1));
		}
		SgameHomeActivity activity = open(R.id.sgame_menu_paycards, null);
		long opened = System.currentTimeMillis();
		tab(activity, R.id.tab_googlepay, R.id.btnBuy);
		toast("Lỗi giao dịch!");
		// Checked one a second, off the UI thread: the screen answers at once.
		assertTrue(System.currentTimeMillis() - opened < 2000);
		// Each rejected purchase shows its own toast, so three toasts mean all three were checked,
		// and the wallet stays at 0.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals(0, wallet());
		// The purchases are consumed at the end so they are not left owned in IabHelper for later
		// tests.
		for (Purchase purchase : owned)
			new IabHelper(activity, "").consumeAsync(purchase, (p, result) -> { });
	}
}
