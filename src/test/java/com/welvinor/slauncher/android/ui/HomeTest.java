/*
 * Robolectric tests of SgameHomeActivity's navigation: which fragment the 'view' extra selects,
 * how the title bar changes when one screen is opened for the game, the hand-off to login when no
 * one is logged in, and the side menu with a detail page and back. open() builds the activity from
 * an intent. shown() idles the main looper before reading the fragment in R.id.content, because
 * fragment transactions are committed on the looper.
 */
package com.welvinor.slauncher.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.SGameLauncherClient;
import com.welvinor.slauncher.android.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen, its title bar and side navigation. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private SGameLauncherClient client;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		client = TestSupport.newClient(RuntimeEnvironment.getApplication());
	}

	/**
	 * A null view leaves the extra out, and the activity then shows the games list.
	 */
	private static SgameHomeActivity open(Integer view) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SgameHomeActivity.class);
		if (view != null)
			intent.putExtra("view", view);
		return Robolectric.buildActivity(SgameHomeActivity.class, intent).setup().get();
	}

	private static Fragment shown(SgameHomeActivity home) {
		shadowOf(Looper.getMainLooper()).idle();
		return home.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static int visibility(SgameHomeActivity home, int id) {
		return home.findViewById(id).getVisibility();
	}

	@Test
	public void viewExtraOpensItsScreenAndDialogMode() throws Exception {
		TestSupport.registerAndLogin(client);
		// Opened with a client message id, the screen keeps the full title bar: the home button is
		// shown and the back-to-game entry is hidden.
		SgameHomeActivity games = open(SGameLauncherClient.MSG_SHOW_SLAUNCHER);
		assertTrue(shown(games) instanceof GamesView);
		assertEquals(View.VISIBLE, visibility(games, R.id.title_btn_home));
		assertEquals(View.GONE, visibility(games, R.id.sgame_menu_backtogame));
		assertTrue(shown(open(SGameLauncherClient.MSG_SHOW_INVITE)) instanceof FriendsInviteView);

		// Opened with a menu id, the screen runs as a single page. Only the back-to-game control
		// shows, and clicking it finishes the activity.
		SgameHomeActivity news = open(R.id.sgame_menu_news);
		assertTrue(shown(news) instanceof NewsView);
		assertEquals(View.VISIBLE, visibility(news, R.id.sgame_menu_backtogame));
		assertEquals(View.GONE, visibility(news, R.id.title_btn_home));
		assertEquals(View.GONE, visibility(news, R.id.title_tab));
		news.findViewById(R.id.sgame_menu_backtogame).performClick();
		assertTrue(news.isFinishing());
	}

	@Test
	public void loggedOutResumeOpensLogin() {
		SgameHomeActivity home = open(null);
		// With no session, the home screen starts the login screen instead of showing content.
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(SgameLoginActivity.class.getName(), login.getComponent().getClassName());
		// A result code of 2 from login makes the home screen finish. Login returns 1 on success.
		shadowOf(home).receiveResult(login, 2, null);
		assertTrue(home.isFinishing());
	}

	@Test
	public void sideMenuToDetailAndBack() throws Exception {
		TestSupport.registerAndLogin(client);
		SgameHomeActivity home = open(null);
		assertTrue(shown(home) instanceof GamesView);
		home.findViewById(R.id.title_btn_home).performClick();
		SideNavigationView menu = (SideNavigationView) home.findViewById(R.id.side_navigation_view);
		assertTrue(menu.isShown());
		// Choosing this entry must also close the menu and replace the fragment with the news
		// list.
		menu.performItemClick(null, 2, 0); // sgame_menuleft: home, games, news
		assertFalse(menu.isShown());
		assertTrue(shown(home) instanceof NewsView);

		// Opening a detail shows NewView with '2' as its view params and the back button.
		// onBackPressed must return to the list and hide that button.
		home.onSideNavigationItemClick(R.id.sgame_menu_news_detail, "2");
		assertTrue(shown(home) instanceof NewView);
		assertEquals("2", home.getViewParams());
		assertEquals(View.VISIBLE, visibility(home, R.id.title_btn_back));
		home.onBackPressed();
		assertTrue(shown(home) instanceof NewsView);
		assertEquals(View.GONE, visibility(home, R.id.title_btn_back));
	}
}
