/*
 * Builds form-encoded POST requests for the payment server and runs them either on the caller's
 * thread or on a pool shared by all instances. Each public call packs its arguments into a
 * name-value map and passes it to request. request adds the platform version and, when one is set,
 * the session id. The object adds itself as a filter on each callback so that its onSuccess sees
 * the replies and hands any that carry the session-expired code (-17) to Connection. mPlatformApi
 * and the server URL have to be set before the first call.
 */
package com.welvinor.slauncher.android.network;

import com.welvinor.network.AsyncHttpResponseHandler;
import com.welvinor.network.ExecuteHttpRequest;
import com.welvinor.network.HttpRequest;
import com.welvinor.network.RequestResult;
import com.welvinor.network.ResponseFilter;
import com.welvinor.network.StringNameValueMap;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.util.CryptoRSA;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.entity.StringEntity;

/**
 * Calls of the platform's payment server. It uses the session that PlatformApi holds and hands
 * an expired session to Connection, as PlatformApi does.
 */
public class PaymentApi extends ResponseFilter {
	/**
	 * Static, so every instance shares it; a cached pool reuses idle threads and starts new ones
	 * on demand, so concurrent async requests do not queue behind each other.
	 */
	private static final ExecutorService sThreadPool = Executors.newCachedThreadPool();

	/**
	 * Must be set before any request, because request reads its version; while it is null the
	 * build throws and the callback gets an EXCEPTION (-1) error.
	 */
	public PlatformApi mPlatformApi;
	private String mServerUrl = null;
	/**
	 * While null, requests carry no sess_id parameter.
	 */
	private String mSessionId = null;
	private CryptoRSA mCrypto;

	public void setServerUrl(String url) {
		mServerUrl = url;
	}

	public void setSessionId(String session) {
		mSessionId = session;
	}

	public void setCrypto(CryptoRSA crypto) {
		mCrypto = crypto;
	}

	/**
	 * Runs for replies of requests whose callback got this filter. A code of -17 (SESSION_EXPIRED)
	 * is handed to Connection along with the request path; any other code needs nothing here.
	 */
	@Override
	public void onSuccess(RequestResult result, String path) {
		if (result.code == ErrorMap.SESSION_EXPIRED.getCode())
			Connection.CheckExpiredConnection(path, result);
	}

	/**
	 * Transport failures need no session handling, so they are left to the callback.
	 */
	@Override
	public void onFailure(Error err, String data, String path) {
	}

	/**
	 * Sends apiName to mServerUrl with params as the POST body. With sync true it runs on this
	 * thread, so the reply has been handled when this returns; otherwise it is queued on the pool
	 * and may still be running. Returns null when building fails before the execution object
	 * exists.
	 */
	public ExecuteHttpRequest request(String apiName, StringNameValueMap params,
			AsyncHttpResponseHandler callback, boolean sync) {
		ExecuteHttpRequest execution = null;
		try {
			// A null params becomes an empty map so that version and session can still be added; a
			// map that is passed in is changed in place.
			if (params == null)
				params = new StringNameValueMap();
			params.Add("version", mPlatformApi.getVersion());
			if (mSessionId != null)
				params.Add("sess_id", mSessionId);

			HttpRequest request = new HttpRequest();
			request.setPath(apiName);
			request.setMethod("POST");
			request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			request.setHeader("Accept", "*/*");
			// The body is the map in URL-encoded form, matching the Content-Type header set above.
			request.setBody(new StringEntity(params.getURLEncodeString()));
			execution = new ExecuteHttpRequest(mServerUrl, apiName, request, callback);
			// Registering here is what lets onSuccess watch the reply for an expired session;
			// without a callback there is nothing to attach the filter to.
			if (callback != null)
				callback.AddFilter(this);
			if (sync)
				execution.run();
			else
				sThreadPool.execute(execution);
		} catch (Exception ex) {
			// An exception that reaches here becomes an EXCEPTION error; its message is the
			// exception's own when it has one, else the generic text.
			if (callback != null)
				callback.onFailure(new Error(ErrorMap.EXCEPTION, ex), null, apiName);
		}
		return execution;
	}

	/**
	 * Sends a pay card's pin and serial for the given game server; price and extra go out only
	 * when they are non-null.
	 */
	public ExecuteHttpRequest AddCardTicket(String userName, String pin, String serial, String card,
			String price, int gameId, int serverId, int partnerId, int refcode, String extra,
			AsyncHttpResponseHandler callback, boolean sync) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("userName", userName);
		params.Add("pincode", pin);
		params.Add("serial", serial);
		params.Add("typeCard", card);
		if (price != null)
			params.Add("price", price);
		params.Add("gameId", gameId);
		params.Add("gameServerId", serverId);
		params.Add("partnerId", partnerId);
		params.Add("refcode", refcode);
		if (extra != null)
			params.Add("extra", extra);
		return request("AddCardTiket", params, callback, sync);
	}

	public ExecuteHttpRequest addCoin(int userId, int amount, String gameId, String serverId,
			AsyncHttpResponseHandler callback, boolean sync) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("userId", userId);
		params.Add("amount", amount);
		params.Add("gameId", gameId);
		params.Add("gameServerId", serverId);
		return request("AddCoin", params, callback, sync);
	}

	public ExecuteHttpRequest getWallet(int userId, AsyncHttpResponseHandler callback, boolean sync) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("userId", userId);
		return request("wallet", params, callback, sync);
	}

	public ExecuteHttpRequest getUser(int userId, AsyncHttpResponseHandler callback, boolean sync) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("userId", userId);
		return request("user", params, callback, sync);
	}

	/**
	 * params must not be null, because userId is added to the caller's map before request runs.
	 */
	public ExecuteHttpRequest updateUser(int userId, StringNameValueMap params,
			AsyncHttpResponseHandler callback, boolean sync) {
		params.Add("userId", userId);
		return request("user/update", params, callback, sync);
	}

	public ExecuteHttpRequest getServerList(int gameId, AsyncHttpResponseHandler callback, boolean sync) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("gameId", gameId);
		return request("servers", params, callback, sync);
	}

	public ExecuteHttpRequest AddGift(int gameId, int serverId, String giftCode,
			AsyncHttpResponseHandler callback, boolean sync) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("gameId", gameId);
		params.Add("gameServerId", serverId);
		params.Add("code", giftCode);
		return request("gift", params, callback, sync);
	}

	public ExecuteHttpRequest changePassword(String userName, String oldPass, String newPass,
			AsyncHttpResponseHandler callback, boolean sync) {
		StringNameValueMap params = new StringNameValueMap();
		params.Add("userName", userName);
		params.Add("oldPass", oldPass);
		params.Add("newPass", newPass);
		return request("password", params, callback, sync);
	}
}
