/*
 * Drives the home activity's screens under Robolectric against the local HTTP server on
 * StandInServer.PORT, one screen flow per test. setUp resets TestSupport and registers and logs in
 * a fresh user. Each test then opens SgameHomeActivity with a "view" extra that picks the first
 * screen, and waits for the fragment tagged with that id and for its rows to arrive. Actions go
 * through row buttons, item clicks and side navigation. Outcomes are checked in the UI (texts,
 * toasts, started intents, activity result) and on the server, by calling it from a separate
 * session through as and get.
 */
package com.welvinor.slauncher.android.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.TestSupport;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The home screen's games, news, friends, profile, gift and forum screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Context for the client built in setUp; the games test reads the next activity started,
	 * through this activity's shadow.
	 */
	private Activity game;
	/**
	 * Username from registerAndLogin; its password is 123456, which as and the password cases rely
	 * on.
	 */
	private String name;
	/**
	 * Uid of the logged-in user, read from Connection after login; other accounts send friend
	 * requests and invites to it.
	 */
	private int uid;

	@Before
	public void setUp() throws Exception {
		// Runs before the login so the new user is registered into the reset state.
		TestSupport.reset();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		name = TestSupport.registerAndLogin(TestSupport.newClient(game));
		uid = Connection.getCurrentUser().uid;
	}

	/** A server call from another device, logged in as user (password 123456). */
	private static JSONObject as(String user, String path) throws Exception {
		// Each call opens its own session, so it never disturbs the app's session; the login reply
		// is not checked, so a wrong user or password only shows as a failure reply to the later
		// call.
		String sess = get("social/connect").getString("sess_id");
		get("social/login?u=" + user + "&p=123456&sess_id=" + sess);
		// Adds sess_id with "&" when the path already has a query, else with "?":
		// "social/friend?status=2" becomes "social/friend?status=2&sess_id=…".
		return get(path + (path.contains("?") ? "&" : "?") + "sess_id=" + sess);
	}

	private static JSONObject get(String path) throws Exception {
		// The server answers with HTTP 200 even on failure, so errors come back as JSON with a
		// code rather than as an IOException; a non-JSON body makes the JSONObject constructor
		// throw.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.PORT + "/" + path).openConnection();
		try (InputStream in = conn.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), UTF_8));
		}
	}

	private SgameHomeActivity open(Intent intent, int viewId) {
		// The "view" extra picks the first screen; setup() takes the activity through create,
		// start and resume.
		return Robolectric.buildActivity(SgameHomeActivity.class, intent.putExtra("view", viewId)).setup().get();
	}

	@SuppressWarnings("unchecked")
	private <T extends Fragment> T shown(SgameHomeActivity activity, int viewId) throws Exception {
		// Screens are found by a tag equal to the decimal view id; the wait also requires
		// getView() to be non-null, because a fragment has no view until onCreateView has run.
		String tag = Integer.toString(viewId);
		TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		// Unchecked: the caller's target type decides T, so a fragment of another class only fails
		// with ClassCastException at the caller's assignment.
		return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private <T> SgameListView<T> list(SgameHomeActivity activity, int viewId, int count) throws Exception {
		SgameListView<T> view = shown(activity, viewId);
		// Waits for exactly count rows, so a screen that loads more than count never satisfies it.
		TestSupport.waitFor(() -> view.mItems.size() == count);
		return view;
	}

	/** The row of user, or -1. */
	private static int indexOf(SgameListView<User> view, String user) {
		// Exact, case-sensitive match on username, first match wins.
		for (int i = 0; i < view.mItems.size(); i++)
			if (view.mItems.get(i).username.equals(user))
				return i;
		return -1;
	}

	/** Presses the button of a row (1 or 2). */
	private static void press(SgameListView<?> view, int position, int button) {
		// Builds a fresh row with a null convertView, so the click reaches whatever listeners the
		// adapter sets for that position, not a row laid out on screen.
		View row = view.mAdapter.getView(position, null, view.mListView);
		// 1 selects btnRowAction1; any other value selects btnRowAction2.
		row.findViewById(button == 1 ? R.id.btnRowAction1 : R.id.btnRowAction2).performClick();
	}

	private static String text(View frame, int id) {
		// EditText extends TextView, so this also reads input fields such as txtEditEmail.
		return ((TextView) frame.findViewById(id)).getText().toString();
	}

	@Test
	public void gamesOpenTheirDetailWhichOpensGooglePlayAndMarksPlayed() throws Exception {
		SgameHomeActivity activity = open(new Intent(), R.id.sgame_menu_games);
		SgameListView<Game> games = list(activity, R.id.sgame_menu_games, 3);
		// The test does not assume the order of the games list; it looks up game 48 and would
		// throw IndexOutOfBoundsException if that game were missing.
		int position = 0;
		while (games.mItems.get(position).gameid != 48)
			position++;
		// Precondition: the new user has not played this game yet.
		assertFalse(games.mItems.get(position).played);
		games.mListView.performItemClick(null, position, 0);
		GameView detail = shown(activity, R.id.sgame_menu_game_detail);
		// The detail loads asynchronously, so the test waits for the title instead of reading it
		// at once.
		TestSupport.waitFor(() -> text(detail.getView(), R.id.tvDetailTitle).equals("Tam Quốc Chí"));
		detail.getView().findViewById(R.id.btnDetailPlay).performClick();
		// Pressing play must start a market URI intent for the game's package.
		assertEquals("market://details?id=com.gamehiepkhach.tamquoc",
				shadowOf(game).getNextStartedActivity().getData().toString());

		// game/played lists only games the session's user has played, so the id showing up there
		// proves the server recorded the play.
		TestSupport.waitFor(() -> as(name, "social/game/played").toString().contains("\"gameid\":48"));
		activity.onBackPressed();
		// position changes inside the loop, so the lambda needs this final copy; the wait assumes
		// the reloaded list keeps the same order.
		final int played = position;
		TestSupport.waitFor(() -> games.mItems.size() == 3 && games.mItems.get(played).played);
	}

	@Test
	public void newsOpenTheirDetail() throws Exception {
		SgameHomeActivity activity = open(new Intent(), R.id.sgame_menu_games);
		// Side navigation swaps the screen inside the same activity, so shown and list still look
		// up the fragment by its tag.
		activity.onSideNavigationItemClick(R.id.sgame_menu_news, "");
		SgameListView<JSONObject> news = list(activity, R.id.sgame_menu_news, 3);
		// Row 1's title is read from a row built by the adapter, which checks what the list shows
		// and not only the data behind it.
		assertEquals("Sự kiện Đua Top Cấp", text(news.mAdapter.getView(1, null, news.mListView), R.id.tvRowTitle));
		news.mListView.performItemClick(null, 1, 0);
		NewView detail = shown(activity, R.id.sgame_menu_news_detail);
		// startsWith, because the detail text goes on after this opening.
		TestSupport.waitFor(() -> text(detail.getView(), R.id.tvDetailText).startsWith("Từ 05/06 đến 15/06"));
	}

	@Test
	public void requestsAreAcceptedOrDeclinedAndFriendsListed() throws Exception {
		// Both requests are sent before the screen opens, so the first load already has two rows.
		as("hoa", "social/friend/request?uid=" + uid);
		as("lan", "social/friend/request?uid=" + uid);
		SgameHomeActivity activity = open(new Intent(), R.id.sgame_menu_friend_requests);
		SgameListView<User> requests = list(activity, R.id.sgame_menu_friend_requests, 2);
		// Button 1 accepts the first requester. The second row is looked up again after the list
		// shrinks, because its index may have changed; button 2 then declines it.
		press(requests, indexOf(requests, "hoa"), 1);
		TestSupport.waitFor(() -> requests.mItems.size() == 1);
		press(requests, indexOf(requests, "lan"), 2);
		TestSupport.waitFor(() -> requests.mItems.isEmpty());

		activity.onSideNavigationItemClick(R.id.sgame_menu_friends, "");
		SgameListView<User> friends = list(activity, R.id.sgame_menu_friends, 1);
		assertEquals("hoa", friends.mItems.get(0).username);
		// status=2 lists the requests the caller has sent; an empty list shows the declined
		// request is gone and was not kept pending.
		assertEquals(0, as("lan", "social/friend?status=2").getJSONArray("friends").length());
	}

	@Test
	public void friendPickerReturnsUpToMaxFriends() throws Exception {
		for (String friend : new String[] { "hoa", "minh", "lan" })
			as(friend, "social/friend/noconfirm?uid=" + uid);
		// A maxFriends extra makes the friends screen a picker. Clicking all three rows and
		// expecting only the uids of rows 0 and 1 checks that the third pick is not kept.
		SgameHomeActivity activity = open(new Intent().putExtra("maxFriends", 2), R.id.sgame_menu_friends);
		SgameListView<User> friends = list(activity, R.id.sgame_menu_friends, 3);
		for (int i = 0; i < 3; i++)
			friends.mListView.performItemClick(null, i, 0);
		friends.getView().findViewById(R.id.btnListDone).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		int[] expected = { friends.mItems.get(0).uid, friends.mItems.get(1).uid };
		assertArrayEquals(expected, shadowOf(activity).getResultIntent().getIntArrayExtra("friends"));
		// Done must set RESULT_OK, put the picked uids in "friends" and finish the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void suggestedAndSearchedUsersGetRequestsAndFriendsGetInvites() throws Exception {
		SgameHomeActivity activity = open(new Intent(), R.id.sgame_menu_friend_suggested);
		SgameListView<User> suggested = shown(activity, R.id.sgame_menu_friend_suggested);
		// Waits until the suggestion has loaded. Button 1 sends a request, after which the user
		// must leave the suggestions.
		TestSupport.waitFor(() -> indexOf(suggested, "lan") >= 0);
		press(suggested, indexOf(suggested, "lan"), 1);
		TestSupport.waitFor(() -> indexOf(suggested, "lan") < 0);
		// status=1 lists the requests sent to the caller, so the registered name shows up there
		// for the requested user.
		assertTrue(as("lan", "social/friend?status=1").toString().contains(name));

		activity.onSideNavigationItemClick(R.id.sgame_menu_friend_search, "");
		SgameListView<User> search = shown(activity, R.id.sgame_menu_friend_search);
		// The whole list first, so that its reply can't come after the search's.
		TestSupport.waitFor(() -> indexOf(search, "lan") >= 0);
		((EditText) search.getView().findViewById(R.id.txtSearch)).setText("Giáo");
		search.getView().findViewById(R.id.btnSearch).performClick();
		TestSupport.waitFor(() -> search.mItems.size() == 1 && search.mItems.get(0).username.equals("minh"));
		press(search, 0, 1);
		TestSupport.waitFor(() -> as("minh", "social/friend?status=1").toString().contains(name));

		// Confirming makes the searched user a friend, which puts them in the invite list as its
		// only row.
		as("minh", "social/friend/confirm?uid=" + uid);
		activity.onSideNavigationItemClick(R.id.sgame_menu_contacts_invite, "");
		SgameListView<User> invite = list(activity, R.id.sgame_menu_contacts_invite, 1);
		press(invite, 0, 1);
		TestSupport.waitFor(() -> "Đã gửi lời mời chơi game".equals(ShadowToast.getTextOfLatestToast()));
		// The notification title is built from the inviter's display name, so it is checked
		// through the invited user's own session.
		assertTrue(as("minh", "social/notification/get").toString()
				.contains(Connection.getCurrentUser().displayname + " mời bạn chơi Kiếm Hiệp"));
	}

	@Test
	public void profileEditsAndPasswordChange() throws Exception {
		SgameHomeActivity activity = open(new Intent(), R.id.sgame_menu_home);
		ProfileView profile = shown(activity, R.id.sgame_menu_home);
		assertEquals(name, text(profile.getView(), R.id.tvUserName));
		// Values come from the registration done by TestSupport.registerAndLogin.
		assertEquals("0900000000", text(profile.getView(), R.id.tvProfileMobile));

		profile.getView().findViewById(R.id.btnProfileIdCard).performClick();
		EditProfileView edit = shown(activity, R.id.sgame_menu_account);
		assertEquals(name + "@mail.vn", text(edit.getView(), R.id.txtEditEmail));
		((EditText) edit.getView().findViewById(R.id.txtEditMobile)).setText("0987654321");
		((EditText) edit.getView().findViewById(R.id.txtEditIdCard)).setText("012345678");
		edit.getView().findViewById(R.id.btnEditSave).performClick();
		TestSupport.waitFor(() -> "Cập nhật thông tin thành công".equals(ShadowToast.getTextOfLatestToast()));
		// payment/user reads the stored profile, which proves the save reached the server.
		JSONObject user = as(name, "payment/user");
		assertEquals("0987654321", user.getString("mobile"));
		assertEquals("012345678", user.getString("idcard"));

		activity.onSideNavigationItemClick(R.id.sgame_menu_home, "");
		// Goes back home first, because the change-password button is on the profile screen.
		shown(activity, R.id.sgame_menu_home).getView().findViewById(R.id.btnProfileChangePass).performClick();
		ChangePassView change = shown(activity, R.id.sgame_menu_change_password);
		// Each row holds the old password, the new one, the repeat and the expected toast. The
		// first three are rejected, so the password is still 123456 when the last row changes it;
		// moving the success row earlier would make the later rows fail on the old password.
		String[][] cases = { { "abc", "654321", "654321", "Mật khẩu cũ phải có ít nhất 4 ký tự" },
				{ "123456", "6543", "6543", "Mật khẩu mới phải có ít nhất 5 ký tự" },
				{ "123456", "654321", "654320", "Mật khẩu nhập lại không khớp" },
				{ "123456", "654321", "654321", "Đổi mật khẩu thành công" } };
		for (String[] c : cases) {
			((EditText) change.getView().findViewById(R.id.txtOldPass)).setText(c[0]);
			((EditText) change.getView().findViewById(R.id.txtNewPass)).setText(c[1]);
			((EditText) change.getView().findViewById(R.id.txtNewPass2)).setText(c[2]);
			change.getView().findViewById(R.id.btnChange).performClick();
			TestSupport.waitFor(() -> c[3].equals(ShadowToast.getTextOfLatestToast()));
		}
		String sess = get("social/connect").getString("sess_id");
		// Code 1 is the server's success code, so logging in with the new password proves the
		// change was stored.
		assertEquals(1, get("social/login?u=" + name + "&p=654321&sess_id=" + sess).getInt("code"));
	}

	@Test
	public void giftPageRegistersCharacterAndForumLoadsItsPage() throws Exception {
		SgameHomeActivity activity = open(new Intent(), R.id.sgame_menu_sgift);
		SGiftView gift = shown(activity, R.id.sgame_menu_sgift);
		TestSupport.waitFor(() -> gift.getView().findViewById(R.id.sgiftWebView).getVisibility() == View.VISIBLE);
		// The error text must stay hidden once the page is showing.
		assertEquals(View.GONE, gift.getView().findViewById(R.id.errorRegisterText).getVisibility());
		WebView page = (WebView) gift.getView().findViewById(R.id.sgiftWebView);
		// The gift page URL must carry the app's current session id.
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("sess_id=" + Connection.getSession().getSessionId()));

		activity.onSideNavigationItemClick(R.id.sgame_menu_forums, "");
		// The forum fragment's root view is its WebView.
		WebView forum = (WebView) this.<ForumView>shown(activity, R.id.sgame_menu_forums).getView();
		// 18765 is the same value as StandInServer.PORT.
		assertEquals("http://127.0.0.1:18765/forum", shadowOf(forum).getLastLoadedUrl());
	}
}
