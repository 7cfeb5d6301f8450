package com.welvinor.slauncher.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvinor.googlepay.IabHelper;
import com.welvinor.googlepay.Purchase;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.SGameLauncherClient;
import com.welvinor.slauncher.android.TestSupport;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** S11-S14 and the screen of the game's buy: pay card, coins, ATM page and Google Play. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private String name;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		name = TestSupport.registerAndLogin(TestSupport.newClient(game));
		TestSupport.waitFor(() -> Game.curGame != null && Connection.getCurrentUser().phone != null);
	}

	private static SgameHomeActivity open(int viewId, String extraParams) throws Exception {
		Intent intent = new Intent().putExtra("view", viewId).putExtra("extraParams", extraParams);
		SgameHomeActivity activity = Robolectric.buildActivity(SgameHomeActivity.class, intent).setup().get();
		int shown = viewId == R.id.sgame_menu_paycards ? R.id.btnAddCard : R.id.btn_addcoin;
		TestSupport.waitFor(() -> activity.findViewById(shown) != null);
		return activity;
	}

	private static View tab(SgameHomeActivity activity, int tabId, int shown) throws Exception {
		activity.findViewById(tabId).performClick();
		TestSupport.waitFor(() -> activity.findViewById(shown) != null);
		return activity.findViewById(shown);
	}

	private static long wallet() throws Exception {
		TestSupport.Result result = new TestSupport.Result();
		Connection.GetCurentUserWallet(result, false);
		TestSupport.waitFor(result::done);
		return result.value.values.getLong("cash");
	}

	/** A card used through the client's call, not the screen. */
	private static void useCard(String type, String serial, String pin) throws Exception {
		TestSupport.Result result = new TestSupport.Result();
		Connection.AddCardTicket(null, pin, serial, type, null, null, result, false);
		TestSupport.waitFor(result::done);
		assertEquals(1, result.value.code);
	}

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
		payCard(open(R.id.sgame_menu_paycards, null), 1, "20000000001", "444444444444");
		toast("Nạp thẻ thành công 100 xu");
		assertEquals(10000, wallet());
	}

	@Test
	public void usedCardShowsTheServerError() throws Exception {
		useCard("vms", "30000000001", "555555555555");
		payCard(open(R.id.sgame_menu_paycards, null), 2, "30000000001", "555555555555");
		toast("Thẻ đã được sử dụng");
		assertEquals(10000, wallet());
	}

	@Test
	public void buyShowsTheProductLine() throws Exception {
		SgameHomeActivity activity = open(R.id.sgame_menu_paycards, "name=Gói 100 KNB&price=20000&extra=10001|1|7");
		TextView line = activity.findViewById(R.id.extraPayText);
		assertEquals(View.VISIBLE, line.getVisibility());
		assertEquals("Thanh toán Gói 100 KNB, giá 20000", line.getText().toString());
	}

	@Test
	public void coinsGoToTheChosenServerFromOneHundred() throws Exception {
		useCard("viettel", "10000000003", "333333333333");
		SgameHomeActivity activity = open(R.id.sgame_menu_addcoins, null);
		activity.onSideNavigationItemClick(R.id.sgame_menu_refresh, null);
		TextView cash = activity.findViewById(R.id.tvYourCash);
		Spinner servers = activity.findViewById(R.id.spCoinGameServer);
		TestSupport.waitFor(() -> cash.getText().toString().equals("100") && servers.getCount() == 2);
		EditText amount = activity.findViewById(R.id.txtAmount);
		amount.setText("0");
		activity.findViewById(R.id.btn_addcoin).performClick();
		assertEquals("Số xu không hợp lệ", ShadowToast.getTextOfLatestToast());
		amount.setText("50");
		activity.findViewById(R.id.btn_addcoin).performClick();
		assertEquals("Số xu chuyển tối thiểu là 100", ShadowToast.getTextOfLatestToast());

		servers.setSelection(1);
		amount.setText("100");
		activity.findViewById(R.id.btn_addcoin).performClick();
		toast("Chuyển xu vào game thành công");
		TestSupport.waitFor(() -> cash.getText().toString().equals("0"));
		assertEquals(0, wallet());

		// A reply without cash, as when the server has dropped the session, leaves the balance.
		TestSupport.Result logout = new TestSupport.Result();
		SGameLauncherClient.getInstance(activity).Logout(logout);
		TestSupport.waitFor(logout::done);
		activity.findViewById(R.id.btn_addcoin).performClick();
		toast("Phiên làm việc đã hết hạn, vui lòng đăng nhập lại");
		assertEquals("0", cash.getText().toString());
	}

	@Test
	public void atmPageGetsTheUserAndGame() throws Exception {
		WebView page = (WebView) tab(open(R.id.sgame_menu_paycards, null), R.id.tab_atmpay, R.id.webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("?userName=" + name + "&gameId=47&gameServerId=0"));
	}

	@Test
	public void googlePlayPurchaseAnsweredUnpaidShowsTheError() throws Exception {
		tab(open(R.id.sgame_menu_paycards, null), R.id.tab_googlepay, R.id.btnBuy).performClick();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("Lỗi giao dịch!"));
		assertEquals(0, wallet());
	}

	@Test
	public void ownedPurchaseFailingTheSignatureCheckIsNotSent() throws Exception {
		Purchase owned = new Purchase("{\"orderId\":\"GPA.47\",\"productId\":\"kiemhiep.gold5\",\"purchaseToken\":\"t\"}", "c2ln");
		IabHelper.addOwnedPurchase(owned);
		SgameHomeActivity activity = open(R.id.sgame_menu_paycards, null);
		tab(activity, R.id.tab_googlepay, R.id.btnBuy);
		toast("Lỗi giao dịch!");
		assertEquals(0, wallet());
		new IabHelper(activity, "").consumeAsync(owned, (purchase, result) -> { });
	}
}
