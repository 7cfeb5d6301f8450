/*
 * Robolectric tests of the Facebook flows: the client's share and invite calls start
 * FBShareActivity and FBInviteActivity for a result, a launch URI given to SgameHomeActivity opens
 * the message screen, and the game center's share reports a missing Facebook app. Each test starts
 * from TestSupport.reset and a client for game 47. It reads the intent the caller started from the
 * caller's shadow and builds the target activity from that intent itself, because Robolectric only
 * records starts.
 */
package com.welvinor.slauncher.android.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.widget.WebDialog;
import com.ixnevio.gamecenter.GameCenterActivity;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.SGameLauncherClient;
import com.welvinor.slauncher.android.TestSupport;
import com.welvinor.slauncher.android.ui.NotifyMessageView;
import com.welvinor.slauncher.android.ui.SgameHomeActivity;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Facebook: the game's share, the client's share and invite dialogs, and the launch link. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private Activity caller;
	private SGameLauncherClient client;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		caller = Robolectric.buildActivity(Activity.class).setup().get();
		client = TestSupport.newClient(caller);
	}

	@Test
	public void shareWithoutFacebookAppReturnsError() {
		// Request code 11 must come back on the started intent. The bitmap is written to a file
		// whose path travels in EXTRA_STREAM, and the file must exist.
		client.ShowShareDialog(caller, "Chơi Kiếm Hiệp", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 11);
		IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(11, started.requestCode);
		assertEquals("Chơi Kiếm Hiệp", started.intent.getStringExtra("message"));
		assertTrue(new File(started.intent.getStringExtra(Intent.EXTRA_STREAM)).exists());
		// Only create() is run. With no Facebook app in Robolectric's package manager, the
		// activity finishes during onCreate with RESULT_CANCELED and an error extra that names the
		// app.
		Activity share = Robolectric.buildActivity(FBShareActivity.class, started.intent).create().get();
		assertTrue(share.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(share).getResultCode());
		assertTrue(shadowOf(share).getResultIntent().getStringExtra("error").contains("Facebook app"));
	}

	@Test
	public void inviteReturnsTheRequest() throws Exception {
		client.ShowInviteDialog(caller, "Vào chơi cùng mình", 12);
		IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(12, started.requestCode);
		// The game id 47 set by newClient travels as a string extra.
		assertEquals("47", started.intent.getStringExtra("gameId"));
		Activity invite = Robolectric.buildActivity(FBInviteActivity.class, started.intent).setup().get();
		WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
		// getWebView is not public on WebDialog, so it is reached by reflection in order to feed
		// the dialog's WebViewClient a redirect.
		Method getWebView = WebDialog.class.getDeclaredMethod("getWebView");
		getWebView.setAccessible(true);
		WebView web = (WebView) getWebView.invoke(dialog);
		// This success redirect carries request=9001 and one recipient. The activity must finish
		// with RESULT_OK and hand the request id back in the 'request' extra.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fbconnect://success?request=9001&to%5B0%5D=5");
		assertTrue(invite.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
		assertEquals("9001", shadowOf(invite).getResultIntent().getStringExtra("request"));
	}

	@Test
	public void launchUriShowsFacebookNotification() {
		String target = "https://apps.facebook.com/kiemhiep/?request_ids=9001";
		// The launch URI wraps the real target in an encoded target_url parameter. The home screen
		// must decode it and start NotifyMessageView for a result with request code 1004, and that
		// screen's text must end with the decoded link.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SgameHomeActivity.class).putExtra("extra_launch_uri",
				"fbrpc://facebook/nativethirdparty?app_id=100000000000047&target_url=" + Uri.encode(target));
		Activity home = Robolectric.buildActivity(SgameHomeActivity.class, intent).create().get();
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(1004, started.requestCode);
		Activity view = Robolectric.buildActivity(NotifyMessageView.class, started.intent).setup().get();
		assertTrue(((TextView) view.findViewById(R.id.txtMessage)).getText().toString().endsWith("link: " + target));
	}

	@Test
	public void gameShareWithoutFacebookAppShowsToast() {
		GameCenterActivity game = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
		// The expected toast shows that type 1 takes the Facebook path and stops at the missing
		// app, with no activity started.
		game.sharePlatform(1, "Kiếm Hiệp", "http://127.0.0.1:18765/game/");
		assertEquals("Bạn cần cài đặt Facebook app để thực hiện chức năng này", ShadowToast.getTextOfLatestToast());
	}
}
