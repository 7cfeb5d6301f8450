/*
 * Sends the launcher's platform server calls as form-encoded POST requests and tracks the session
 * they share. Each public call method builds a parameter map and hands it to request, which runs a
 * connect call first whenever no session id is held and then the real call. doRequest adds the
 * protocol version and the current session id to every body and runs the request on a background
 * thread. The object also registers itself as a filter on each callback, so its onSuccess sees
 * each response with its path: it stores the session id from a successful connect and passes
 * expired-session responses on to Connection.
 */
package com.welvinor.slauncher.android.network;

import com.welvinor.network.ExecuteHttpRequest;
import com.welvinor.network.HttpRequest;
import com.welvinor.network.RequestResult;
import com.welvinor.network.ResponseFilter;
import com.welvinor.network.StringNameValueMap;
import com.welvinor.slauncher.android.Platform;
import com.welvinor.slauncher.android.ServerMode;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.PagingOption;
import com.welvinor.util.Utils;

import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;

public class PlatformApi extends ResponseFilter {
	private static String TAG = "PlatformApi";

	public PaymentApi mPaymentApi;
	protected Map<String, String> mExParams = null;
	protected ServerMode mServerMode = ServerMode.UNKNOWN;
	/**
	 * Base address passed unchanged to every ExecuteHttpRequest together with the call path. It
	 * must be set through setServerUrl before the first call.
	 */
	private String mServerUrl = null;
	/**
	 * Shared by all calls: it decides whether request must connect first, and doRequest adds it to
	 * each body as sess_id when it is not null.
	 */
	private String mSessionId = null;
	/**
	 * Sent as the "version" field of every request body.
	 */
	private String mVersion = "1";

	public void setServerUrl(String url) {
		mServerUrl = url;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(String sessionId) {
		mSessionId = sessionId;
	}

	/**
	 * Uses Utils.isEmpty, so an empty session id counts as not connected. request checks only for
	 * null, so an empty id skips the automatic connect.
	 */
	public boolean isConnected() {
		if (!Utils.isEmpty(mSessionId))
			return true;
		else
			return false;

	}

	@Override
	public void onSuccess(RequestResult result, String path) {
		try {
			// Only two result codes are acted on, and every other code falls through with no
			// effect. The session is stored only for the "connect" path, so other successful calls
			// never replace it.
			if (result.code == ErrorMap.SUCCESS.getCode()) {
				if ("connect".equals(path)) {
					// getString throws JSONException when "sess_id" is missing. The catch below
					// then swallows it, so the session stays unchanged and DetectNetwork is not
					// called.
					setSessionId(result.values.getString("sess_id"));
					// optString gives an empty string when "IP" is absent, so DetectNetwork still
					// runs.
					String ip = result.values.optString("IP");
					Connection.DetectNetwork(ip);
				}
			} else if (result.code == ErrorMap.SESSION_EXPIRED.getCode()) {
				// Receives both the path and the full result, so Connection can tell which call
				// met the expired session.
				Connection.CheckExpiredConnection(path, result);
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public void onFailure(Error err, String data, String path) {

	}

	protected ExecuteHttpRequest doRequest(String apiName,
			StringNameValueMap params,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		// Stays null when an exception is thrown before the ExecuteHttpRequest is built. In that
		// case the caller gets null and learns of the failure only through callback.onFailure.
		ExecuteHttpRequest execution = null;
		HttpRequest request = new HttpRequest();
		try {

			request.setPath(apiName);
			request.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			request.setHeader("Accept", "*/*");
			request.setMethod("POST");
			// Calls built with no parameters, such as connect and getGameList, pass null here. A
			// fresh map is made so that version and sess_id can still be added.
			if (params == null) {
				params = new StringNameValueMap();
			}
			// This adds to the caller's map rather than a copy. Passing the same map object to a
			// second call would add "version" to it again.
			params.Add("version", mVersion);

			// Connect calls made while no session is held carry no sess_id. Once the session is
			// stored, every later body includes it.
			if (mSessionId != null)
				params.Add("sess_id", mSessionId);

			// The whole map is URL-encoded into one body string that matches the form Content-Type
			// header set above. StringEntity is built with its default charset, and its
			// constructor is the checked step that can fail here.
			String body = params.getURLEncodeString();
			request.setBody(new StringEntity(body));
			execution = new ExecuteHttpRequest(mServerUrl, apiName, request,
					callback);
			// Registering this object lets its onSuccess see the connect and session-expired
			// responses for every call that has a callback. Calls with a null callback skip it, so
			// their responses never reach this filter.
			if (callback != null)
				callback.AddFilter(this);
			// A new cached thread pool is made for each request and the request runs on it. The
			// method therefore returns at once, and results arrive on the callback from a
			// background thread.
			Executors.newCachedThreadPool().execute(execution);

		} catch (Exception ex) {
			if (callback != null)
				callback.onFailure(new Error(ErrorMap.EXCEPTION, ex), null, apiName);
		}
		return execution;
	}

	public ExecuteHttpRequest request(final String apiName,
			final StringNameValueMap params,
			final SgameJsonHttpResponseHandler callback, boolean sequence) {
		ExecuteHttpRequest execution = null;
		// Without a session, connect first and send the request once connected
		if (mSessionId == null) {
			// The connect's own callback chains the real call. Because this branch leaves
			// execution null, the caller receives null and cannot track the deferred request.
			doRequest("connect", null, new SgameJsonHttpResponseHandler() {
				@Override
				public final void onSuccess(RequestResult result, String path) {
					// The original callback is only attached to this second request. A failed
					// connect is passed to it through onFailure below, while the connect's success
					// result is dropped.
					doRequest(apiName, params, callback, true);
				}

				@Override
				public void onFailure(Error error, String data, String path) {
					// A null callback means a connect failure is dropped without any report.
					if (callback != null)
						callback.onFailure(error, data, path);

				}
			}, false);
		} else
			execution = doRequest(apiName, params, callback, sequence);

		return execution;

	}

	public ExecuteHttpRequest connect(SgameJsonHttpResponseHandler callback,
			boolean sequence) {
		return request("connect", null, callback, sequence);
	}

	public ExecuteHttpRequest login(String username, String password, int pid, int refcode,
			int gid, SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("u", username);
		params.Add("p", password);
		// The numeric ids are passed as ints to Add here, while the friend methods convert them
		// with Integer.toString first. Both go into the same map.
		params.Add("pid", pid);
		params.Add("refcode", refcode);
		params.Add("gid", gid);
		return request("login", params, callback, sequence);
	}

	public ExecuteHttpRequest getUser(int id, String field,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		// Zero means no uid is sent, and a null field means no "fields" parameter is sent. The
		// server then picks its defaults.
		if (id != 0)
			params.Add("uid", id);
		if (field != null)
			params.Add("fields", field);
		return request("user/basic_info", params, callback, sequence);
	}

	public ExecuteHttpRequest updateUser(StringNameValueMap params,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		return request("user/up_basic_info", params, callback, sequence);
	}

	public ExecuteHttpRequest postActivity(String message, String to,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("type", "1");
		params.Add("content", message);
		if (to != null) {
			params.Add("to", to);
		}
		return request("activity/post", params, callback, sequence);
	}

	public ExecuteHttpRequest getActivity(String id, PagingOption paging,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("id", id);
		// paging is dereferenced directly, so a null PagingOption throws NullPointerException
		// here. That exception is not caught by doRequest because it happens before request is
		// called. The same holds for every method below that reads offset and count from a paging
		// option.
		params.Add("offset", paging.start);
		params.Add("count", paging.count);
		return request("activity/detail", params, callback, sequence);
	}

	public ExecuteHttpRequest getComments(String type, PagingOption paging,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		// The value passed as "type" is sent as "target".
		params.Add("target", type);
		params.Add("offset", paging.start);
		params.Add("count", paging.count);
		return request("comment", params, callback, sequence);
	}

	public ExecuteHttpRequest commentActivity(String comment, String to,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("target", to);
		params.Add("content", comment);
		return request("comment/add", params, callback, sequence);
	}

	public ExecuteHttpRequest likeActivity(String id,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("target", id);
		return request("activity/like", params, callback, sequence);
	}

	public ExecuteHttpRequest acceptFriendRequest(int uid,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("uid", Integer.toString(uid));

		return request("friend/confirm", params, callback, sequence);
	}

	public ExecuteHttpRequest declineFriendRequest(int uid,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("uid", Integer.toString(uid));

		return request("friend/decline", params, callback, sequence);
	}

	public ExecuteHttpRequest requestFriend(int uid,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("uid", Integer.toString(uid));

		return request("friend/request", params, callback, sequence);
	}

	public ExecuteHttpRequest requestNoConfirmFriend(int uid,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("uid", Integer.toString(uid));

		return request("friend/noconfirm", params, callback, sequence);
	}

	public ExecuteHttpRequest cancelFriendRequest(int uid,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("uid", Integer.toString(uid));

		return request("friend/cancel", params, callback, sequence);
	}

	public ExecuteHttpRequest unfriendRequest(int uid,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("uid", Integer.toString(uid));

		return request("friend/unfriend", params, callback, sequence);
	}

	public ExecuteHttpRequest searchUserPlayed(String keyWord, String game,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("key_word", keyWord);
		params.Add("game_play", game);
		return request("user/samegame", params, callback, sequence);
	}

	public ExecuteHttpRequest searchUserNotPlayed(String keyWord, String game,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("key_word", keyWord);
		params.Add("game_played", game);
		return request("user/friendnotplayedgame", params, callback, sequence);
	}

	public ExecuteHttpRequest searchUser(String field, String key,
			PagingOption paging, SgameJsonHttpResponseHandler callback,
			boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();

		// Both field and key must be non-empty, otherwise the search is sent with paging only and
		// no key_word. For example, field "all" with key "bob" sends "bob", while field "name"
		// with key "bob" sends "name:bob".
		if (!Utils.isEmpty(field) && !Utils.isEmpty(key)) {
			key = field.equals("all") ? key : field + ":" + key;
			params.Add("key_word", key);
		}
		params.Add("offset", paging.start);
		params.Add("count", paging.count);
		return request("user/search", params, callback, sequence);
	}

	public ExecuteHttpRequest pushContacts(String contacts,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("data", contacts);
		return request("push_contact", params, callback, sequence);
	}

	public ExecuteHttpRequest register(String userName, String password,
			String email, String mobile, String fullName, String hash,
			String deviceId, int partnerId, int refcode, int gid,
			SgameJsonHttpResponseHandler callback, boolean sequence) {

		StringNameValueMap params = new StringNameValueMap();
		params.Add("username", userName);
		params.Add("password", password);
		params.Add("fullname", fullName);
		params.Add("email", email);
		params.Add("mobile", mobile);
		params.Add("refcode", Integer.toString(refcode));
		params.Add("pid", Integer.toString(partnerId));
		params.Add("gid", Integer.toString(gid));
		params.Add("device_user", deviceId);
		params.Add("hash", hash);
		params.Add("device", Platform.getInstance().getDeviceName());
		params.Add("os", "android");
		return request("register", params, callback, sequence);
	}

	public ExecuteHttpRequest getNewsDetail(String id,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("id", id);
		return request("news/detail", params, callback, sequence);
	}

	public ExecuteHttpRequest getActivities(String uid, PagingOption option,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		if (uid != null)
			params.Add("uid", uid);
		params.Add("offset", option.start);
		params.Add("count", option.count);
		return request("activity", params, callback, sequence);
	}

	public ExecuteHttpRequest getFriends(int status, String keyWord,
			PagingOption option, SgameJsonHttpResponseHandler callback,
			boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		if (keyWord != null)
			params.Add("key_word", keyWord);

		params.Add("status", status);
		params.Add("offset", option.start);
		params.Add("count", option.count);
		return request("friend", params, callback, sequence);
	}

	public ExecuteHttpRequest getFriendsSuggested(PagingOption option,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("offset", option.start);
		params.Add("count", option.count);
		return request("friend/suggest", params, callback, sequence);
	}

	public ExecuteHttpRequest getGameList(
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		return request("game", null, callback, sequence);
	}

	public ExecuteHttpRequest getGameDetail(String id, String field,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("id", id);
		if (field != null) {
			params.Add("fields", field);
		}
		return request("game/detail", params, callback, sequence);
	}

	public ExecuteHttpRequest getGameByGameId(String id, String field,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		// Uses the same "game/detail" path as getGameDetail but looks the game up by the "gameid"
		// parameter instead of "id".
		params.Add("gameid", id);
		if (field != null) {
			params.Add("fields", field);
		}
		return request("game/detail", params, callback, sequence);
	}

	public ExecuteHttpRequest setGamePlayed(int uid, final String gameId,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		// Sends the uid and the game id together, so the server records the play for that user.
		params.Add("uid", Integer.toString(uid));
		params.Add("id", gameId);
		return request("game/play", params, callback, sequence);

	}

	public ExecuteHttpRequest invitePlayGame(int uid, int gid,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("uid", Integer.toString(uid));
		params.Add("game_id", gid);
		return request("invite_game/invite", params, callback, sequence);
	}

	public ExecuteHttpRequest getGames(String order, String keyWord,
			PagingOption option, SgameJsonHttpResponseHandler callback,
			boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		if (keyWord != null)
			params.Add("keyword", keyWord);
		if (order != null)
			params.Add("orderby", order);
		// The sort direction is always sent as 0, whatever the order.
		params.Add("orderdir", 0);
		params.Add("offset", option.start);
		params.Add("count", option.count);
		// The order value "played" changes the endpoint to "game/played" and is also sent as
		// orderby. Any other order, or null, queries "game".
		if ("played".equals(order))
			return request("game/played", params, callback, sequence);
		else
			return request("game", params, callback, sequence);
	}

	public ExecuteHttpRequest getNews(String keyWord, PagingOption option,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		if (keyWord != null)
			params.Add("keyword", keyWord);
		params.Add("orderdir", 0);
		params.Add("offset", option.start);
		params.Add("count", option.count);
		return request("news", params, callback, sequence);
	}

	public ExecuteHttpRequest registerOpenIdUser(String id, String openIdType,
			String userName, String deviceId, String email, String hashCode,
			int partnerId, int refcode, int gid,
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		// A null id returns null before any request is sent, so the callback is never called. The
		// map is built first but is not used in this case.
		if (id == null)
			return null;

		params.Add("userName", id);
		params.Add("accountType", openIdType);
		// Email is optional here and is left out when empty, while the other fields are always
		// sent, even when null.
		if (!Utils.isEmpty(email))
			params.Add("email", email);
		params.Add("deviceId", deviceId);
		params.Add("fullName", userName);
		params.Add("gameId", gid);
		params.Add("partnerId", partnerId);
		params.Add("refcode", refcode);
		params.Add("hash", hashCode);

		// The device name comes from the Platform singleton at call time, so Platform must be
		// initialised before this call runs.
		params.Add("device", Platform.getInstance().getDeviceName());
		params.Add("os", "android");

		return request("login/openid", params, callback, sequence);
	}

	public ExecuteHttpRequest getMessages(
			SgameJsonHttpResponseHandler callback, boolean sequence) {
		StringNameValueMap params = new StringNameValueMap();
		// The body still carries version and sess_id, which doRequest adds to this empty map.
		return request("notification/get", params, callback, sequence);
	}

	public ExecuteHttpRequest registerExtend(int gameId, int server,
			String extend, SgameJsonHttpResponseHandler callback) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("game_id", gameId);
		params.Add("server_id", server);
		params.Add("character", extend);
		// Always sends with sequence false, and callers have no way to change it.
		return request("connect/extend", params, callback, false);
	}

	public String getVersion() {
		return mVersion;
	}

}
