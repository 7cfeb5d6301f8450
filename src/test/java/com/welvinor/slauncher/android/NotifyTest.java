/*
 * Robolectric tests of the launcher client's static UI hooks: posted notifications that open a
 * message screen, the popup of server messages shown after login, and the count badge beside the
 * launcher button. setUp resets the shared SDK statics through TestSupport, builds a host
 * activity, creates a client for game 47 and attaches a new SgameButton to the activity's content
 * view, storing it in the static field the client reads. Each test then drives those statics and
 * checks what Robolectric's shadows recorded; the login test also talks to the server and spins
 * the main looper through TestSupport.waitFor.
 */
package com.welvinor.slauncher.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvinor.network.RequestResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.network.SgameJsonHttpResponseHandler;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.ui.NotifyMessageView;
import com.welvinor.slauncher.data.NotifyMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Notifications, quick actions and the badge on the game's SgameButton. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
	private Activity activity;
	private SGameLauncherClient client;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		client = TestSupport.newClient(activity);
		// The badge test checks that the indicator shares the button's parent, so the button must
		// sit in a real view hierarchy and be published through mSgameButton before any test runs.
		SgameButton button = new SgameButton(activity);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(button);
		SGameLauncherClient.mSgameButton = button;
	}

	@Test
	public void eachNotificationOpensItsOwnMessage() throws Exception {
		// Two notifications with different ids are posted and then tapped out of order, 32 first,
		// so each PendingIntent must carry its own message rather than the last one posted.
		post(31, "Máy chủ mới", "Sắp ra máy chủ S10");
		post(32, "Quà tặng", "Nhận quà đăng nhập");
		ShadowNotificationManager manager = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		// The expected text is the title plus '.', a newline, the message plus '.', a newline,
		// then 'link: ' and the link. Tapping must also remove the notification, as the next
		// assert checks.
		assertEquals("Quà tặng.\nNhận quà đăng nhập.\nlink: http://127.0.0.1/", tap(manager.getNotification(32)));
		assertNull(manager.getNotification(32));
		assertEquals("Máy chủ mới.\nSắp ra máy chủ S10.\nlink: http://127.0.0.1/", tap(manager.getNotification(31)));
		assertNull(manager.getNotification(31));
	}

	/**
	 * The message id is also the notification id, which is why the test can look each one up by 31
	 * or 32 on the shadow manager.
	 */
	private static void post(int id, String title, String message) {
		NotifyMessage msg = new NotifyMessage();
		msg.id = id;
		msg.title = title;
		msg.message = message;
		msg.link = "http://127.0.0.1/";
		SGameLauncherClient.showNotification(msg);
	}

	/** Taps the notification as the user does and returns the text of the screen it opens. */
	private String tap(Notification notification) throws Exception {
		// Sending the contentIntent only records the start, which the test reads from the host
		// activity's shadow. The NotifyMessageView is then built from that recorded intent so that
		// its setup reads the extras.
		notification.contentIntent.send();
		NotifyMessageView view = Robolectric.buildActivity(NotifyMessageView.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		return ((TextView) view.findViewById(R.id.txtMessage)).getText().toString();
	}

	@Test
	public void quickActionsShowServerMessagesAfterLogin() throws Exception {
		// The first account is the invited one, and its uid is captured before the second
		// registerAndLogin replaces the current user. That second user then sends the invite for
		// game 47.
		String invited = TestSupport.registerAndLogin(client);
		int invitedId = Connection.getCurrentUser().uid;
		TestSupport.registerAndLogin(client);
		final TestSupport.Result result = new TestSupport.Result();
		Connection.getPlatformApi().invitePlayGame(invitedId, 47, new SgameJsonHttpResponseHandler() {
			@Override
			public void onSuccess(RequestResult value, String json) {
				result.onComplete(value);
			}

			@Override
			public void onFailure(Error error, String data, String path) {
				result.onError(error, data);
			}
		}, false);
		TestSupport.waitFor(result::done);
		// Code 1 is the success code the server puts in RequestResult.
		assertEquals(1, result.value.code);

		final TestSupport.Result login = new TestSupport.Result();
		// Logging back in as the invited user is what brings up the popup. The wait requires the
		// login reply, a showing popup, and the invite text among the popup's rows.
		client.Login(invited, "123456", login);
		TestSupport.waitFor(() -> login.done() && popup() != null && popup().isShowing()
				&& popupText().contains("mời bạn chơi Kiếm Hiệp"));
		((ViewGroup) popup().getContentView()).getChildAt(0).performClick();
		assertFalse(popup().isShowing());
	}

	@Test
	public void badgeShowsAndHides() {
		SGameLauncherClient.showIndicator("3");
		// The badge is read back from the client's static field after showIndicator, not looked up
		// in the layout.
		TextView badge = SGameLauncherClient.mButtonIndicator;
		assertEquals("3", badge.getText().toString());
		assertTrue(badge.getParent() == SGameLauncherClient.mSgameButton.getParent());
		assertEquals(View.VISIBLE, badge.getVisibility());
		SGameLauncherClient.hideIndicator();
		assertEquals(View.GONE, badge.getVisibility());
	}

	private static PopupWindow popup() {
		// This is the latest PopupWindow the application shadow has seen. It is null until one has
		// been created, which is why the wait checks for null before isShowing.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String popupText() {
		// Every child of the popup's content is cast to TextView and their texts are joined one
		// per line, so contains() can match a single message.
		ViewGroup items = (ViewGroup) popup().getContentView();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < items.getChildCount(); i++)
			text.append(((TextView) items.getChildAt(i)).getText()).append('\n');
		return text.toString();
	}
}
