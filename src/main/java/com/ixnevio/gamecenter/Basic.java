/*
 * Bridges the Unity game and native code. Requests to the game's web server run on a background
 * thread, and their replies come back on the UI thread. Each reply goes to the "GameCenter" Unity
 * object through UnitySendMessage under a method name, and a failure goes under that name plus
 * "_error". mGameWebUrl is only set in onCreate, so serverList and getShopPropsList depend on
 * onCreate having run. The parsed server and goods lists stay in fields for lookups through
 * getJSONObjectByJSONArray. Subclasses supply the login, purchase and social actions.
 */
package com.ixnevio.gamecenter;

import android.os.Bundle;

import com.gamehiepkhach.kiemhiep.R;
import com.ixnevio.sdk.utils.BaseHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.welvinor.mongkiem.BuildConfig;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.SimpleAPIStatus;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.User;
import com.welvinor.util.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's side of the Unity bridge: the messages to the Unity game object, the game's web
 * server (server list, goods list, login centre) and the flow record.
 */
public abstract class Basic extends UnityPlayerActivity {

	private static final String TAG = "Basic";
	/** The Unity game object that receives every message. */
	public static final String UNITY_OBJECT = "GameCenter";

	protected String mLastArgument;
	/**
	 * Holds the last "server_list" reply that parsed as a JSON array and is null until one
	 * arrives; a reply that fails to parse leaves the previous list in place.
	 */
	protected JSONArray mServerList;
	/**
	 * Holds the last "goods_list" reply that parsed as a JSON array, under the same rules as
	 * mServerList.
	 */
	protected JSONArray mProductList;
	protected String mCurrentServerId;
	protected String mCurrentServerUrl;
	protected String mGameWebUrl;
	protected String mPlatformUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used as a plain prefix: serverList appends "serverlist" directly, so a value ending in
		// "/" gives ".../serverlist".
		mGameWebUrl = getString(R.string.game_web_url);
	}

	protected boolean isDebugMode() {
		return BuildConfig.DEBUG;
	}

	protected void stepInfo(String step) {
		stepInfo(step, "");
	}

	protected void stepInfo(String step, String detail) {
		BaseHelper.log(TAG, "step " + step + " " + detail);
	}

	protected void sendMessageToUnityPlayer(String method, String msg) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, msg);
	}

	/**
	 * The first item of array whose key has value; JSONException when there is none.
	 */
	protected JSONObject getJSONObjectByJSONArray(String key, String value, JSONArray array) throws JSONException {
		// The null check in the condition makes a null array behave like an empty one, so both end
		// in the JSONException below.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			// optString returns "" for a missing key, so items without the key never match a
			// non-empty value; a null value throws NullPointerException here.
			if (value.equals(item.optString(key)))
				return item;
		}
		throw new JSONException(key + "=" + value + " not found");
	}

	protected void serverList() {
		fetch(mGameWebUrl + "serverlist", "server_list");
	}

	protected void getShopPropsList() {
		fetch(mGameWebUrl + "goodslist", "goods_list");
	}

	/**
	 * The URL is used exactly as given, without the mGameWebUrl prefix, and the reply is only
	 * forwarded to Unity, never kept.
	 */
	protected void LoginServer(String url) {
		fetch(url, "login_server");
	}

	protected void platform() {
		sendMessageToUnityPlayer("platform", "sgame");
	}

	protected void platformUserId() {
		sendMessageToUnityPlayer("platform_user_id", mPlatformUserId);
	}

	/**
	 * Sends the current user's info to Unity as "user_info", or "user_info_error".
	 */
	protected void updateInfoBasic() {
		Connection.getCurrentUser(new Connection.IGetCurrentUserCallback() {
			public void onComplete(SimpleAPIStatus status, Error error, User user) {
				// When the status is not success and no error object is given, Unity receives an
				// empty message.
				if (status != SimpleAPIStatus.success) {
					sendMessageToUnityPlayer("user_info_error", error == null ? "" : error.getMessage());
					return;
				}
				try {
					// The user's phone is sent under the key "mobile"; the other keys keep the
					// field names.
					JSONObject info = new JSONObject().put("uid", user.uid).put("username", user.username)
							.put("displayname", user.displayname).put("avatar", user.avatar)
							.put("email", user.email).put("mobile", user.phone).put("cash", user.cash);
					sendMessageToUnityPlayer("user_info", info.toString());
				} catch (JSONException e) {
					sendMessageToUnityPlayer("user_info_error", e.getMessage());
				}
			}
		});
	}

	/**
	 * GETs url on a background thread; on the UI thread the reply goes to Unity as method (the
	 * server and goods lists are kept), a failure as method + "_error".
	 */
	private void fetch(final String url, final String method) {
		// Android does not allow network access on the main thread, so the request runs on a new
		// thread.
		new Thread(new Runnable() {
			public void run() {
				String reply = null;
				Exception failure = null;
				try {
					reply = read(url);
				} catch (IOException e) {
					failure = e;
				}
				// Copied into final locals so the UI-thread Runnable can capture them.
				final String text = reply;
				final Exception error = failure;
				// The fields and the Unity message are set on the UI thread, not on the worker
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							// Rethrowing sends network failures and JSON parse failures through
							// the single catch below, so both reach Unity as method + "_error".
							if (error != null)
								throw error;
							// Only the two list methods are parsed. If the text is not a JSON
							// array, Unity gets the error instead of the reply, and "login_server"
							// replies pass through unparsed.
							if ("server_list".equals(method))
								mServerList = new JSONArray(text);
							else if ("goods_list".equals(method))
								mProductList = new JSONArray(text);
							sendMessageToUnityPlayer(method, text);
						} catch (Exception e) {
							sendMessageToUnityPlayer(method + "_error", e.toString());
						}
					}
				});
			}
		}).start();
	}

	private static String read(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// A code of 400 or more becomes an IOException, so fetch reports it as an error, for
			// example "HTTP 404 " followed by the URL.
			if (conn.getResponseCode() >= 400)
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			return Utils.readString(conn.getInputStream());
		} finally {
			// Runs after the body has been read or the exception thrown, so the connection is
			// released on both paths.
			conn.disconnect();
		}
	}

	protected abstract void checkLoginStatus();

	protected abstract void accountLogin(String serverId);

	protected abstract void quickLogin(String serverId);

	protected abstract void loginChange();

	protected abstract void buyCommodityById(String productId);

	protected abstract void showSocial();
}
