/*
 * Static facade that connects the launcher to two backends, a platform API and a payment API, and
 * keeps one login state that both share. The constructor must run first: it resets the session,
 * links the two API objects, sets their server URLs, loads saved credentials from disk and starts
 * install tracking. A successful login, account registration or open-id registration ends in
 * UpdateUserSession. That method writes the user into the static session, gives both APIs the same
 * session id, saves credentials and then fetches the user profile and the game record. The other
 * methods wrap single requests and pass each API's success and failure callbacks on to the small
 * handler interfaces declared near the end.
 */
package com.welvinor.slauncher.android.social;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvinor.MLog;
import com.welvinor.network.AsyncHttpResponseHandler;
import com.welvinor.network.Credentials;
import com.welvinor.network.PairValue;
import com.welvinor.network.RequestResult;
import com.welvinor.network.StringNameValueMap;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.AppData;
import com.welvinor.slauncher.android.ConfigData;
import com.welvinor.slauncher.android.SGameLauncherClient;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.SgameSession;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.lang.SimpleAPIStatus;
import com.welvinor.slauncher.android.network.PaymentApi;
import com.welvinor.slauncher.android.network.PlatformApi;
import com.welvinor.slauncher.android.network.SgameJsonHttpResponseHandler;
import com.welvinor.slauncher.android.util.CacheDisk;
import com.welvinor.slauncher.data.Friend;
import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.NotifyMessage;
import com.welvinor.slauncher.data.PagingOption;
import com.welvinor.slauncher.data.PagingResult;
import com.welvinor.slauncher.data.User;
import com.welvinor.util.CryptoRSA;
import com.welvinor.util.IpRanges;
import com.welvinor.util.StringEncrypt;
import com.welvinor.util.Utils;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.client.CookieStore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.adflex.tracking.android.AdFlexTracker;

public class Connection extends CommonAPIBase {
	/**
	 * Event names sent to AppsFlyerLib and to the analytics tracker; EVENT_REGISTER is also
	 * concatenated with an account type for open-id sign-ups.
	 */
	public static String 			EVENT_INSTALL						= "install";
	public static String 			EVENT_REGISTER            			= "registration";
    public static String 			EVENT_LOGIN              			= "login";
    public static String 			EVENT_PURCHASE             			= "purchase";
    public static String 			EVENT_SHARE_FACEBOOK      			= "share-facebook";
    public static String 			EVENT_SHARE_INVITE             		= "invite-facebook";
	/**
	 * Values stored in Credentials.userType; ReLogin picks its login path by comparing against
	 * ACCOUNT_SGAME.
	 */
	public static String 			ACCOUNT_FACEBOOK 					= "facebook";
	public static String 			ACCOUNT_SGAME 						= "sgame";
	public static String 			ACCOUNT_DEVICEID 					= "deviceid";
	
	private static AppData 			mAppData;
	/**
	 * Set by the constructor, so it is null until a Connection has been built; the login callbacks
	 * call UpdateUserSession through it.
	 */
	private static Connection 		sInstance;
	/**
	 * Counts session-expired results that arrived back to back; CheckExpiredConnection resets it
	 * to 0 on any other result.
	 */
	private static int 				mRequestCount;
	/**
	 * Time of the constructor or of the last expired-session result; CheckExpiredConnection uses
	 * it to throttle re-login and UpdateUserSession uses it for the one-hour check.
	 */
	private static Date 			mRequestTime;
	/**
	 * Stays false until the first UpdateUserSession call and is true from then on.
	 */
	public static boolean 			mIsFirstLogin;
	/**
	 * Filled once by DetectNetwork, which the wallet request triggers while this is still null.
	 */
	public static String 			mMyIP;
	/**
	 * Username-to-password map cached on disk under its own key, separate from the Credentials
	 * object.
	 */
	static HashMap<String, String> 	mUserAccounts;
	/**
	 * Prefix of every md5 signature built in the registration methods.
	 */
	private static String 			mKey = "YOUR_PARTNER_KEY";
	private static Credentials 		mCredentials;
	private static String 			mDeviceId;
	private static Context 			mContext;
	private static PlatformApi 		mPlatformApi;
	private static PaymentApi 		mPaymentApi;
	private static CryptoRSA 		mCrypto;
	private static String 			TAG = "Connection";

	private static final SgameSession mSession = new SgameSession();
	/**
	 * Result of the last DetectNetwork range check; false until that check succeeds.
	 */
	public static boolean 			mIsLocalIP 							= false;

	private static final int 		MAX_ATTEMPTS 						= 3;
	private static final int 		BACKOFF_MILLI_SECONDS 				= 2000;
	private static final Random 	random 								= new Random();

	public static Connection getInstance() {
		return sInstance;
	}
	
	public static PlatformApi getPlatformApi() {
		return mPlatformApi;
	}

	public static PaymentApi getPaymentApi() {
		return mPaymentApi;
	}
	
	/**
	 * Requires both the Sgame runtime to be initialized and the shared session to report a
	 * logged-in user.
	 */
	public static boolean isLogin() {
		return Sgame.isInitialized() && mSession != null && mSession.isLogin();
	}

	public static SgameSession getSession() {
		return mSession;
	}
	
	public static User getCurrentUser() {
		return mSession.getUser();
	}

	public static AppData getAppData() {
		return mAppData;
	}

	public static void setAppData(AppData appdata) {
		mAppData = appdata;
	}

	/**
	 * Statics are assigned in dependency order: mContext and mDeviceId must be set before
	 * getCredentials, because loadCredentials reads the cache through mContext. The session is
	 * reset and the two API objects are created and given references to each other before any
	 * request can be made.
	 */
	public Connection(Context context, String deviceId, ConfigData configData) throws InvalidConfigurationException {
		super();
		mRequestTime = new Date();

		sInstance = this;

		mSession.Init(null, null);

		mPlatformApi = new PlatformApi();
		mPaymentApi = new PaymentApi();
		mPlatformApi.mPaymentApi = mPaymentApi;
		mPaymentApi.mPlatformApi = mPlatformApi;
		
		// The crypto helper is attached to the payment API only when both consumer values are
		// present and Init succeeds; otherwise mCrypto stays or becomes null.
		if(!Utils.isEmpty(configData.mConsumerKey) && !Utils.isEmpty(configData.mConsumerSecret)) {
			mCrypto = new CryptoRSA();
			if(mCrypto.Init(context, configData.mConsumerKey, configData.mConsumerSecret)) {
				mPaymentApi.setCrypto(mCrypto);
			} else {
				mCrypto = null;
			}
		}
		
		mPlatformApi.setServerUrl(configData.getSocialUrl());
		mPaymentApi.setServerUrl(configData.getPaymentUrl());
		
		mContext = context;
		mDeviceId = deviceId;
		getCredentials();

		MLog.d(TAG, "constructor Connection");

		initSslContext();

		String appsFlyerKey = null;
		String adFlexKey = null;
		// Both resource lookups share one try block, so a missing AppsFlyerKey also leaves
		// adFlexKey null and AdFlex tracking is skipped.
		try {
			appsFlyerKey = mContext.getResources().getString(
					R.string.AppsFlyerKey);
			adFlexKey = mContext.getResources().getString(
					R.string.AdFlexKey);}
		catch (Resources.NotFoundException ex) {
			
		}
		
		// Falls back to a fixed key when the resource lookup failed, so AppsFlyerLib always
		// receives a key.
		if (appsFlyerKey == null)
			appsFlyerKey="YOUR_APPSFLYER_KEY";
		
	    // AdFlex tracking starts only when a non-empty key resource exists.
	    if (!Utils.isEmpty(adFlexKey)){
			AdFlexTracker.getInstance(mContext).setApId(adFlexKey);
			AdFlexTracker.getInstance(mContext).track();
		}
	   
	  //end AdFlex
		
		////////////////AppsFlyer//////////////////////////////////////
        
        AppsFlyerLib.setAppsFlyerKey(appsFlyerKey);
        AppsFlyerLib.setCurrencyCode("VND");

		AppsFlyerLib.sendTracking(context.getApplicationContext());      
	}

	// Installs a TLS socket factory that keeps the platform's default certificate checks.
	private void initSslContext() {
		// Any failure is printed and ignored, so the constructor continues with whatever default
		// socket factory was already set.
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null, new SecureRandom());

			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions thrown while starting the connect call are logged and swallowed, and the handler
	 * is not called in that case.
	 */
	public static void Connect(final SgameJsonHttpResponseHandler handler) {
		try {
			mPlatformApi.connect(handler, true);
		} catch (Exception ex) {
			MLog.d(TAG, ex.getMessage(), ex);
		}
	}
	
	public boolean isConnected() {
		return mPlatformApi.isConnected();
	}
	
	/**
	 * Replays the saved login silently; both handlers ignore their results. Returns 1 when a
	 * request was sent and 0 when there is no logged-in session or no credentials. A null userType
	 * takes the username-and-password path.
	 */
	public static int ReLogin() {
		int result = 0;
		if (mSession.isLogin() && mCredentials != null) {
			if(mCredentials.userType != null && !ACCOUNT_SGAME.equals(mCredentials.userType)) {
				// For open-id accounts the stored token is the server-side user name and the
				// consumer key holds the person reference key that UpdateUserSession saved.
				RegisterOpenIdUser(mCredentials.getOAuthToken(),
					mCredentials.userType, "", mCredentials.getConsumerKey(),
					new IRequestHandler() {
						@Override
						public void onError(Error error, String data) {

						}
		
						@Override
						public void onComplete(RequestResult value) {
		
						}
					});
				result = 1;
			} else {
				LoginSgameAccount(mCredentials.getOAuthToken(),
						mCredentials.getOAuthTokenSecret(), new IRequestHandler() {
							@Override
							public void onError(Error error, String data) {

							}
						@Override
						public void onComplete(RequestResult value) {
		
						}
					});
				result = 1;
			}
		}
		
		return result;
	}
	
	/**
	 * Handles a result with the session-expired code or code 10, and always returns 0. When the
	 * response carries a new sess_id, it is given to both APIs before the re-login. Without one, a
	 * fresh connect runs first and re-logs in from its success callback.
	 */
	public static int CheckExpiredConnection(String path, RequestResult result) {
		Date curTime = new Date();
		if (result.code == ErrorMap.SESSION_EXPIRED.getCode()
				|| result.code == 10) {
			String session = result.values.optString("sess_id");
			long dtime = (curTime.getTime() - mRequestTime.getTime())/1000L;
			// Throttle: a re-login runs when more than 10 s have passed since the last expiry or
			// fewer than two expiries came in a row. Example: three expiries 2 s apart have counts
			// 0, 1 and 2, so the first two retry and the third is skipped. Time and count still
			// update.
			if (dtime > 10 || mRequestCount < 2) {
				if (Utils.isEmpty(session)) {
					Connect(new SgameJsonHttpResponseHandler() {
						@Override
						public final void onSuccess(RequestResult result, String json) {
							Connection.ReLogin();
						}

						@Override
						public void onFailure(Error error, String data, String path) {

						}
					});
				} else {
					mPlatformApi.setSessionId(session); // new session
					mPaymentApi.setSessionId(session); // new session
					ReLogin();
				}
			}
			
			mRequestTime = curTime;
			mRequestCount++;
		} else
			mRequestCount = 0;
		
		return 0;
	}

	/**
	 * On success, UpdateUserSession stores userName and pass as the saved credentials before
	 * handler.onComplete runs. A missing uid throws JSONException, and the handler gets an
	 * EXCEPTION error instead.
	 */
	public static void LoginSgameAccount(final String userName,
			final String pass, final IRequestHandler handler) {
		try {
			mPlatformApi.login(userName, pass, mAppData.mPartnerId,
					mAppData.mRefcode, mAppData.mAppId,
					new SgameJsonHttpResponseHandler() {

						@Override
						public final void onSuccess(RequestResult value,
								String json) {
							MLog.d(TAG, "Succesfully login for user");
							if (value.code == ErrorMap.SUCCESS.getCode()) {
								try {
									User user = new User();
									user.uid = value.values.getInt("uid");
									user.username = userName;

									sInstance.UpdateUserSession(user, pass,
											ACCOUNT_SGAME, mPlatformApi.getSessionId(), "");
									handler.onComplete(value);
								} catch (JSONException ex) {
									handler.onError(new Error(ErrorMap.EXCEPTION, ex), null);
								}

							} else {
								handler.onError(new Error(value.code, value.message), null);
							}
						}

						@Override
						public void onFailure(Error error, String data,
								String path) {
							MLog.e(TAG, error.getMessage());
							handler.onError(error, data);
						}
					}, false);
		} catch (Exception ex) {
			MLog.d(TAG, ex.getMessage(), ex);
			handler.onError(new Error(ErrorMap.EXCEPTION, ex), null);
		}
	}

	/**
	 * When convertUser is set and the saved account is a device-id or Facebook one, the request
	 * also carries the old user's id, token and device id so the server can link the accounts.
	 */
	public static final void RegisterSgameAccount(final String userName, final String pass, final String fullName,
			final String userEmail, final String userPhone, final boolean convertUser, final IRequestHandler handler) {
		try {
			Credentials credentials = getCredentials();
			String md5 = "";
			String extraData = "";
			
			if (convertUser && credentials != null
					&& (ACCOUNT_DEVICEID.equals(credentials.userType) || ACCOUNT_FACEBOOK
							.equals(credentials.userType))) {
				// Both branches build the same md5 over key, username, password, email, device id
				// and old user id; only extraData differs. Example: a device-id user 42 yields
				// extraData like userId=42&userName=<token>&deviceId=<id>, and the Facebook branch
				// appends &userType=facebook.
				if (ACCOUNT_DEVICEID.equals(credentials.userType)) {
					md5 = StringEncrypt.md5Encode(mKey + userName + pass
							+ userEmail + mDeviceId
							+ Integer.toString(credentials.userId));
					extraData = String.format(
							"userId=%d&userName=%s&deviceId=%s",
							credentials.userId, credentials.getOAuthToken(),
							mDeviceId);
				} else {
					md5 = StringEncrypt
							.md5Encode(mKey + userName + pass + userEmail
									+ mDeviceId
									+ Integer.toString(credentials.userId));
					extraData = String.format(
							"userId=%d&userName=%s&deviceId=%s&userType=%s",
							credentials.userId, credentials.getOAuthToken(),
							mDeviceId, credentials.userType);
				}

			} else
				md5 = StringEncrypt.md5Encode(mKey + userName + pass
						+ userEmail);

			mPlatformApi.register(userName, pass, userEmail, userPhone, fullName, md5,
					extraData, mAppData.mPartnerId,
					mAppData.mRefcode, mAppData.mAppId,
					new SgameJsonHttpResponseHandler() {

						@Override
						public final void onSuccess(RequestResult value,
								String json) {
							MLog.d(TAG, "Succesfully RegisterSgameAccount for user");
							if (value.code == ErrorMap.SUCCESS.getCode()) {
								// The session is updated before the handler is notified, so the
								// handler already sees the new user; tracking events follow it.
								try {
									User user = new User();
									user.uid = value.values.getInt("uid");
									user.username = userName;
									user.displayname = value.values.optString("displayname");
									sInstance.UpdateUserSession(user, pass, ACCOUNT_SGAME,
											mPlatformApi.getSessionId(), "");
									handler.onComplete(value);
									
									AppsFlyerLib.sendTrackingWithEvent(mContext, EVENT_REGISTER, "");
							        
							        Tracker t = Sgame.getTracker(Sgame.TrackerName.APP_TRACKER);
							        t.send(new HitBuilders.EventBuilder().setCategory("USER").setAction(EVENT_REGISTER).build());
	
								} catch (JSONException ex) {
									handler.onError(new Error(ErrorMap.EXCEPTION, ex), null);
								}

							} else {
								handler.onError(new Error(value.code, value.message), null);
							}
						}

						@Override
						public void onFailure(Error error, String data,
								String path) {
							MLog.e(TAG, error.getMessage());
							handler.onError(error, data);
						}
					}, false);
		} catch (Exception ex) {
			MLog.d(TAG, ex.getMessage(), ex);
			handler.onError(new Error(ErrorMap.EXCEPTION, ex), null);
		}
	}
	
	public static Credentials createCredentials() {
		return new Credentials();
	}
	
	/**
	 * True only when both the token and its secret are non-empty. logout does not clear these, so
	 * this can stay true after logout.
	 */
	public static boolean IsSavedCredentials() {
		return (mCredentials != null && !Utils.isEmpty(mCredentials.getOAuthToken()) && !Utils
				.isEmpty(mCredentials.getOAuthTokenSecret()));
	}
	
	/**
	 * mCredentials must be non-null here; the constructor's getCredentials guarantees that. The
	 * old username is read before it is overwritten so the change check below can compare the two.
	 */
	private boolean UpdateUserSession(User user, String pass, String accountType, String sessionid, String mobileKey) {
		String oldUser = mCredentials.getOAuthToken();
		mCredentials.setOAuthToken(user.username);
		mCredentials.setOAuthTokenSecret(pass);
		mCredentials.setConsumerKey(mobileKey);
		mCredentials.userId = user.uid;
		Date curTime = new Date();
		long dtime = (curTime.getTime() - mRequestTime.getTime())/1000L;
	
		// Notifications are shown on the first session update, when no user was saved before, when
		// the username changed, or when more than 3600 s passed since mRequestTime. A repeat login
		// of the same user within the hour shows none.
		if (!mIsFirstLogin || oldUser == null || oldUser.compareTo(user.username) != 0 || dtime > 3600) {
			showNotifyMessages();
		}
		
		mIsFirstLogin = true;
		// A missing display name falls back to the username.
		if(Utils.isEmpty(user.displayname))
			user.displayname = user.username;
		
		mCredentials.userType = user.accountType = accountType;
		// The session and both APIs get the same session id, so platform and payment requests
		// share one login.
		mSession.Init(user, sessionid);
		
		mPaymentApi.setSessionId(sessionid);
		mPlatformApi.setSessionId(sessionid);
		AppsFlyerLib.setAppUserId(Integer.toString(user.uid));
        AppsFlyerLib.sendTrackingWithEvent(mContext, EVENT_LOGIN, "");
        
        Tracker t = Sgame.getTracker(Sgame.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder().setCategory("USER").setAction(EVENT_LOGIN).build());
		
		// Credentials are saved before the profile and game requests start. Those requests update
		// mSession asynchronously, and the game callback also sets Game.curGame when the lookup
		// succeeds.
		SaveCredentials();
		getCurrentUser(null);
		
		GetGameData(null, false, new IGetGameCallback() {
				@Override
				public void onComplete(SimpleAPIStatus status, Error error, Game game) {
					mSession.setGame(game);
					if(game != null && status == SimpleAPIStatus.success) {
						Game.curGame = game;
					}
				}
		});
		
		return true;
	}

	/**
	 * Errors from the message request are ignored; a successful response is shown even when its
	 * list is null.
	 */
	public void showNotifyMessages() {
		getMessages(new OnGetMessagesComplete(){

			@Override
			public void onComplete(ArrayList<NotifyMessage> messages) {
				SGameLauncherClient.showNotifications(messages);
			}

			@Override
			public void onError(com.welvinor.slauncher.android.lang.Error error) {
				
			}
			
		}, true);
	}

	/**
	 * The signature covers key, external user id, account type and device id. On success the
	 * server-returned user name and password become the saved credentials, and personRefKey is
	 * stored as the consumer key that ReLogin reuses.
	 */
	public static final void RegisterOpenIdUser(String userId,
			final String accountType, String userName, final String personRefKey,
			IRequestHandler handler) {

		String md5 = StringEncrypt.md5Encode(mKey + userId + accountType
				+ mDeviceId);
		try {
			mPlatformApi.registerOpenIdUser(userId, accountType, userName,
					mDeviceId, personRefKey, md5, mAppData.mPartnerId,
					mAppData.mRefcode, mAppData.mAppId, new SgameJsonHttpResponseHandler() {
						@Override
						public final void onSuccess(RequestResult value, String json) {
							MLog.d(TAG, "Succesfully registerOpenIdUser for user");
							if (value.code == ErrorMap.SUCCESS.getCode()) {
								try {
									User user = new User();
									// optInt and optString give 0 and an empty string for missing
									// fields instead of throwing.
									user.uid = value.values.optInt("userId");
									user.username = value.values.optString("userName");
									String passw = value.values.optString("passw");
									// A non-empty password in the reply is treated as a new
									// registration and tracked as EVENT_REGISTER plus the account
									// type, for example "registrationfacebook".
									if(!Utils.isEmpty(passw)) {
										AppsFlyerLib.sendTrackingWithEvent(mContext, EVENT_REGISTER + accountType, "");
									}

									sInstance.UpdateUserSession(user, passw, accountType,
											mPlatformApi.getSessionId(), personRefKey);
									handler.onComplete(value);
								} catch (Exception ex) {
									handler.onError(new Error(ErrorMap.EXCEPTION, ex), null);
								}

							} else {
								handler.onError(new Error(value.code, value.message), null);
							}
						}

						@Override
						public void onFailure(Error error, String data, String path) {
							MLog.e(TAG, error.getMessage());
							handler.onError(error, data);
						}
					}, false);
		} catch (Exception ex) {
			MLog.d(TAG, ex.getMessage(), ex);
			handler.onError(new Error(ErrorMap.EXCEPTION, ex), null);
		}
	}

	/**
	 * Clears both session ids and the session user but keeps the saved credentials on disk, so
	 * ReLogin and the saved login remain available.
	 */
	public static void logout() {
		mPlatformApi.setSessionId(null);
		mPaymentApi.setSessionId(null);
		mSession.setUser(null);
	}

	/**
	 * Purchase events are sent on every transport success, whatever value.code holds; the handler
	 * decides whether the top-up was accepted. A null mAppData is reported as
	 * INVALID_CONFIGURATION before any request.
	 */
	public static void AddCardTicket(final String userName, final String pin,
			final String serial, final String card, final String price, String containerData,
			final IRequestHandler handler, boolean sync) {
		try {
			if(mAppData == null) {
				handler.onError(new Error(ErrorMap.INVALID_CONFIGURATION), null);
				return;
			}

			mPaymentApi.AddCardTicket(userName, pin, serial, card, price,
					mAppData.mAppId, mAppData.mServerId, mAppData.mPartnerId,
					mAppData.mRefcode, containerData, new AsyncHttpResponseHandler() {
						@Override
						public final void onSuccess(RequestResult value, String json) {
							handler.onComplete(value);
							AppsFlyerLib.sendTrackingWithEvent(mContext, Connection.EVENT_PURCHASE, "1");
							Tracker t = Sgame.getTracker(Sgame.TrackerName.APP_TRACKER);
				            t.send(new HitBuilders.EventBuilder().setCategory(EVENT_PURCHASE).setAction("OK").build());
						}

						@Override
						public final void onFailure(Error error, String data, String path) {
							handler.onError(error, data);
							Tracker t = Sgame.getTracker(Sgame.TrackerName.APP_TRACKER);
				            t.send(new HitBuilders.EventBuilder().setCategory(EVENT_PURCHASE).setAction("FAILED").build());
						}
					}, sync);
		} catch (Exception ex) {
			MLog.d(TAG, ex.getMessage(), ex);
			handler.onError(new Error(ErrorMap.EXCEPTION, ex), null);
		}
	}

	public static void AddCoinToGame(final int money, int gameId, int gameServerId,
			final IRequestHandler handler, boolean sync) {
		try {
			// A gameServerId of 0 or less falls back to the configured server, for example 0 gives
			// mAppData.mServerId. Without a session user the uid read throws and the catch reports
			// an EXCEPTION error.
			final int serverId = (gameServerId > 0)? gameServerId : mAppData.mServerId;
			int userId = mSession.getUser().uid;
			mPaymentApi.addCoin(userId, money, Integer.toString(gameId), Integer.toString(serverId),
					new AsyncHttpResponseHandler() {
						@Override
						public final void onSuccess(RequestResult value, String json) {
							handler.onComplete(value);
						}

						@Override
						public final void onFailure(Error error, String data, String path) {
							handler.onError(error, data);
						}
					}, sync);
		} catch (Exception ex) {
			MLog.d(TAG, ex.getMessage(), ex);
			handler.onError(new Error(ErrorMap.EXCEPTION, ex), null);
		}
	}
	
	public static void GetCurrentUserWallet(final IRequestHandler handler, boolean sync) {
		try {
			
			if(mSession != null && mSession.getUser() != null) {
				mPaymentApi.getWallet(mSession.getUser().uid, new AsyncHttpResponseHandler() {
					@Override
					public final void onSuccess(RequestResult value, String json) {
						handler.onComplete(value);
						// optString returns an empty string rather than null for a missing key, so
						// the first successful wallet call always runs DetectNetwork, which sets
						// mMyIP and stops later calls from repeating it.
						String myip = value.values.optString("IP");
						if(myip != null && mMyIP == null) {
							DetectNetwork(myip);	
						}
					}
	
					@Override
					public final void onFailure(Error error, String data, String path) {
						handler.onError(error, data);
					}
				}, sync);
			} else {
				handler.onError(new Error(ErrorMap.NO_AUTH_TOKEN.getCode(), "Session is null"), null);
			}
		} catch (Exception ex) {
			MLog.d(TAG, ex.getMessage(), ex);
			handler.onError(new Error(ErrorMap.EXCEPTION, ex), null);
		}
	}

	/**
	 * Merges the returned fields into the existing session user, creating one if absent, so other
	 * fields on that object are kept. When not logged in, the callback gets an error status with a
	 * null Error. onComplete may be null.
	 */
	public static void getCurrentUser(final IGetCurrentUserCallback onComplete) {
		if(isLogin()) {

			mPaymentApi.getUser(mSession.getUser().uid, new AsyncHttpResponseHandler() {
				@Override
				public final void onSuccess(RequestResult value, String json) {
                    Error error = null;
					if(value.code == ErrorMap.SUCCESS.getCode()) {
						User user = mSession.getUser();
						if(user == null) {
	                        user = new User();
	                    }
	                    user.setUserInfo(value.values);
	                    mSession.setUser(user);
	                    if (onComplete != null)
	                        onComplete.onComplete(SimpleAPIStatus.success, error, user);
					} else {
						error = new Error(value.code, value.message);
						if (onComplete != null)
							onComplete.onComplete(SimpleAPIStatus.error, error, null);
					}
					
				}
				@Override
				public final void onFailure(Error error, String data, String path) {
					if (onComplete != null)
						onComplete.onComplete(SimpleAPIStatus.error, error, null);
				}
				
			}, false);
			
		} else {
		    MLog.d("People:", "Not Logged in");
		    if (onComplete != null)
		    {
		        onComplete.onComplete(SimpleAPIStatus.error, null, null);
		    }
		}
	}
	
	/**
	 * The session user is updated with the server's reply before the handler runs. handler may be
	 * null only on the success path; both error paths call it directly, and the not-logged-in case
	 * passes null for both arguments.
	 */
	public static void updateUserInfo(final StringNameValueMap values, final IRequestHandler handler) {
		if(isLogin()) {
			mPaymentApi.updateUser(mSession.getUser().uid, values, new AsyncHttpResponseHandler() {
				@Override
				public final void onSuccess(RequestResult value, String json) {
					if(value.code == ErrorMap.SUCCESS.getCode()) {
						User user = mSession.getUser();
	                    user.setUserInfo(value.values);
	                    mSession.setUser(user);
	                    if (handler != null)
	                        handler.onComplete(value);
					} else {
						Error error = new Error(value.code, value.message);
						handler.onError(error, null);
					}
					
				}
				@Override
				public final void onFailure(Error error, String data, String path) {
					handler.onError(error, data);
				}
				
			}, false);
			
		} else {
		    handler.onError(null, null);
		}
	}

	/**
	 * Only the basic_info object of the reply is parsed; when it is missing, the callback gets an
	 * EXCEPTION error and no user.
	 */
	public static void getUser(int userId, final IGetUserCallback onComplete) {
		mPlatformApi.getUser(userId, null, new SgameJsonHttpResponseHandler(null) {
				@Override
				public void onSuccess(RequestResult value, String json) {
					User user = new User();
					try {
						user.setFromJson(value.values.getJSONObject("basic_info"));
					} catch (JSONException e) {
						e.printStackTrace();
						onComplete.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.EXCEPTION, e), null);
						return;
					}
						
					onComplete.onComplete(SimpleAPIStatus.success, null, user);
				}

				@Override
				public void onFailure(Error error, String data, String path) {
					onComplete.onComplete(SimpleAPIStatus.error, error, null);
				}
		}, false);
	}

	/**
	 * The optional status value is parsed as an integer friend type, so a non-numeric value throws
	 * NumberFormatException to the caller. Success reports start and 0 as the range; failures
	 * report -1 and -1.
	 */
	public static void getFriends(StringNameValueMap urlVariables, final int start, int maxPaging, final IGetFriendsCallback onComplete) {
		PagingOption pagingOption = new PagingOption(start, maxPaging);
		int friendType = 0;
		String keyword = null;
		
		if(urlVariables != null) {
			String status = urlVariables.Get("status");
			if (!Utils.isEmpty(status))
				friendType = Integer.parseInt(status);
			keyword = urlVariables.Get("keyword");
		}
		
		mPlatformApi.getFriends(friendType, keyword, pagingOption, new SgameJsonHttpResponseHandler(null) {
				@Override
				public void onSuccess(RequestResult value, String json) {
					ArrayList<Friend> friends = null;
					int paging = 0;
					try {
						friends = Friend.createArrayFromJson(value.values.get("friends"));
					} catch (JSONException e) {
						e.printStackTrace();
						onComplete.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.EXCEPTION, e), null, -1, -1);
						return;
					}
					onComplete.onComplete(SimpleAPIStatus.success, null, friends, start, paging);
				}

				@Override
				public void onFailure(Error error, String data, String path) {
					onComplete.onComplete(SimpleAPIStatus.error, error, null, -1, -1);
				}
		}, false);
	}
	
	public static void getFriendsWithGame(String urlVariables, int paging, int start, final IGetFriendsCallback onComplete) {
	}

	public static void SendFriendInviteToEmail(String email, ISendFriendInvite onComplete) {
		
	}

	/**
	 * A null id looks up the configured app by its id; any other id requests the game's detail
	 * record. Only the first element of the games array is used. An empty array makes get(0)
	 * throw, which becomes an EXCEPTION error.
	 */
	public static void GetGameData(String gameIdtmp, boolean includeDetail, final IGetGameCallback handler) {
		try {
			SgameJsonHttpResponseHandler jsonHandle = new SgameJsonHttpResponseHandler(null) {

				@Override
				public final void onSuccess(RequestResult value, String json) {

					Game game = null;
					Error error = null;
					SimpleAPIStatus status = SimpleAPIStatus.error;

					Object ob = value.values.opt("games");
					// A reply without a games array is reported with the server's own code and
					// message.
					if (ob != null && ob instanceof JSONArray) {

						JSONArray array = (JSONArray) ob;

						try {
							JSONObject gameObj = (JSONObject) array.get(0);
							game = Game.createFromJson(gameObj);
							status = SimpleAPIStatus.success;
						} catch (JSONException e) {
							e.printStackTrace();
							error = new Error(ErrorMap.EXCEPTION, e);
						}

					} else {
						error = new Error(value.code, value.message);
					}

					handler.onComplete(status, error, game);
				}

				@Override
				public final void onFailure(Error error, String data, String path) {
					handler.onComplete(SimpleAPIStatus.error, error, null);
				}
			};

			String gameId = null;
			String fields = null;
			if (gameIdtmp == null) {
				gameId = Integer.toString(mAppData.mAppId);
				mPlatformApi.getGameByGameId(gameId, fields, jsonHandle, false);
			} else {
				gameId = gameIdtmp;
				mPlatformApi.getGameDetail(gameId, fields, jsonHandle, false);
			}

		} catch (Exception ex) {
			MLog.d(TAG, ex.getMessage(), ex);
			handler.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.EXCEPTION, ex), null);
		}
	}
	
	/**
	 * Copies every Bundle entry as a string and sends it unchanged through the payment API. Unlike
	 * the two methods below, it adds no user or app fields.
	 */
	public static void SendAuthenRequest(AppData appData, String apiAction,
			Bundle params, final IRequestHandler handler) {

		StringNameValueMap urlVariables = new StringNameValueMap();
		for (String key : params.keySet()) {
			// Bundle.getString returns null for entries that are not strings, so such values are
			// added as null.
			String sVal = params.getString(key);
			urlVariables.Add(key, sVal);
		}
		
		mPaymentApi.request(apiAction, urlVariables, new AsyncHttpResponseHandler() {

			@Override
			public final void onSuccess(RequestResult value, String json) {
				handler.onComplete(value);
			}

			@Override
			public final void onFailure(Error error, String data, String path) {
				handler.onError(error, data);
			}

		}, false);

	}
	
	/**
	 * Bundle entries are added first, then userId when the session user has a positive uid, then
	 * the app identifiers. A null appData falls back to the configured mAppData, and when both are
	 * null the app fields are left out.
	 */
	public static void SendPlatformRequest(AppData appData, String apiAction, Bundle params, 
			final IRequestHandler handler, boolean sync)  {
		StringNameValueMap urlVariables = new StringNameValueMap();
		for (String key : params.keySet()) {
			String sVal = params.getString(key);
			urlVariables.Add(key, sVal);
		}
		
		User user  = mSession.getUser();
		if(user != null && user.uid > 0) {
			urlVariables.Add("userId", user.uid);
		} 
		
		if (appData == null) {
			appData = mAppData;
		}
		if (appData != null) {
			urlVariables.Add("gameId", appData.mAppId);
			urlVariables.Add("partnerId", appData.mPartnerId);
			urlVariables.Add("refcode", appData.mRefcode);
			urlVariables.Add("gameServerId", appData.mServerId);
		}
		
		mPlatformApi.request(apiAction, urlVariables, new SgameJsonHttpResponseHandler(null){

			@Override
			public final void onSuccess(RequestResult value, String json) {
				handler.onComplete(value);
			}

			@Override
			public final void onFailure(Error error, String data, String path) {
				handler.onError(error, data);
			}

		}, sync);

	}
	
	/**
	 * Builds the same parameter set as SendPlatformRequest but sends it through the payment API.
	 */
	public static void SendPaymentRequest(AppData appData, String apiAction, Bundle params, 
			final IRequestHandler handler, boolean sync)  {
		StringNameValueMap urlVariables = new StringNameValueMap();
		for (String key : params.keySet()) {
			String sVal = params.getString(key);
			urlVariables.Add(key, sVal);
		}
		
		User user  = mSession.getUser();
		if(user != null && user.uid > 0) {
			urlVariables.Add("userId", user.uid);
		}
		
		if (appData == null) {
			appData = mAppData;
		}
		if (appData != null) {
			urlVariables.Add("gameId", appData.mAppId);
			urlVariables.Add("partnerId", appData.mPartnerId);
			urlVariables.Add("refcode", appData.mRefcode);
			urlVariables.Add("gameServerId", appData.mServerId);
		}
		
		mPaymentApi.request(apiAction, urlVariables, new AsyncHttpResponseHandler(null){

			@Override
			public final void onSuccess(RequestResult value, String json) {
				handler.onComplete(value);
			}

			@Override
			public final void onFailure(Error error, String data, String path) {
				handler.onError(error, data);
			}

		}, sync);

	}
	
	/**
	 * Callback types used by the methods above; each reports either a result or an Error, never
	 * throwing to the caller.
	 */
	public interface ISendFriendInvite {
		void onComplete(SimpleAPIStatus status, Error error);
	}
	
	/**
	 * Declares two onComplete overloads, one carrying the session, credentials and cookies and one
	 * with no arguments.
	 */
	public interface ILoginRequestHandler {
		void onComplete(SgameSession data, Credentials creds, CookieStore cookies);
		void onError(Error error, String data);

		void onComplete();
	}

	public interface IReleaseHandler {
		void Close();
	}

	public interface IRequestHandler {
		void onError(Error error, String data);
		void onComplete(RequestResult value);
	}

	public interface IGetCurrentUserCallback {
		void onComplete(SimpleAPIStatus status, Error error, User user);
	}	
	
	public interface IGetUserCallback {
		void onComplete(SimpleAPIStatus status, Error error, User user);
	}
	
	/**
	 * start and end carry the range passed back by getFriends, -1 for both on failure.
	 */
	public interface IGetFriendsCallback {
		void onComplete(SimpleAPIStatus status, Error error, List<Friend> friends, int start, int end);
	}
	
	public interface IGetGameCallback {
		void onComplete(SimpleAPIStatus status, Error error, Game game);
	}

	public interface OnGetMessagesComplete {
		void onComplete(ArrayList<NotifyMessage> messages);
		void onError(Error error);
	}
	
	public interface OnGetUsersComplete {
		void onSuccess(ArrayList<User> users, PagingResult page);
		void onError(Error error);
	}
	
	public interface OnGetUserComplete {
		void onSuccess(User user);
		void onError(Error error);
	}
	
	public interface OnGetServerListComplete {
		void onSuccess(ArrayList<PairValue> serverList);
		void onError(Error error);
	}

	/**
	 * The request uses Game.curGame.gameid, which must already be set; the game lookup after login
	 * sets it.
	 */
	public static void GetGameServerList(int gameId, final OnGetServerListComplete handler) {
		mPaymentApi.getServerList(Game.curGame.gameid, new AsyncHttpResponseHandler() {

			@Override
			public final void onSuccess(RequestResult value, String json) {
			    
				ArrayList<PairValue> result = new ArrayList<PairValue>();
				// Reads name0/id0, name1/id1 and so on until the first empty name, reading at most
				// 100 pairs. Example: name0, id0 and name1 present but name2 empty gives two
				// pairs.
				for (int i = 0; i < 100; i++) {
					String strkey = String.format("name%d", i);
					String name = value.values.optString(strkey);
					if(Utils.isEmpty(name))
						break;
					strkey = String.format("id%d", i);
					String val = value.values.optString(strkey);
					result.add(new PairValue(name, val));
				}
				handler.onSuccess(result);
			}

			@Override
			public final void onFailure(Error error, String data, String path) {
				handler.onError(error);
			}

		}, false);
	}
	
	/**
	 * A null mAppData is reported as INVALID_CONFIGURATION without sending a request; the gift is
	 * applied to the configured app and server.
	 */
	public static void AddGift(String  giftCode, final IRequestHandler handler, boolean sync) {
		try {
			if(mAppData == null) {
				handler.onError(new Error(ErrorMap.INVALID_CONFIGURATION), null);
				return;
			}

			mPaymentApi.AddGift(mAppData.mAppId, mAppData.mServerId, giftCode,
					new AsyncHttpResponseHandler() {
						@Override
						public final void onSuccess(RequestResult value, String json) {
							handler.onComplete(value);
						}
	
						@Override
						public final void onFailure(Error error, String data, String path) {
							handler.onError(error, data);
						}
					}, sync);
		} catch (Exception ex) {
			MLog.d(TAG, ex.getMessage(), ex);
			handler.onError(new Error(ErrorMap.EXCEPTION, ex), null);
		}
	}
	
	/**
	 * On a success code the notifications array becomes the result; when the array is absent the
	 * handler gets null rather than an empty list.
	 */
	public static void getMessages(final OnGetMessagesComplete handler, boolean sync) {
		try {
			if(mAppData == null) {
				handler.onError(new Error(ErrorMap.INVALID_CONFIGURATION));
				return;
			}

			mPlatformApi.getMessages(new SgameJsonHttpResponseHandler(null) {

				@Override
				public final void onSuccess(RequestResult value, String json) {
					if (value.code == ErrorMap.SUCCESS.getCode()) {
						ArrayList<NotifyMessage> result = null;
						JSONArray notifications = value.values.optJSONArray("notifications");
					
						if (notifications != null)
							result = NotifyMessage.createArrayFromJson(notifications);
						
						handler.onComplete(result);
					} else
						handler.onError(new Error(value.code, value.message));
				}

				@Override
				public final void onFailure(Error error, String data, String path) {
					handler.onError(error);
				}
			}, sync);
		} catch (Exception ex) {
			MLog.d(TAG, ex.getMessage(), ex);
			handler.onError(new Error(ErrorMap.EXCEPTION, ex));
		}
	}

	public static void GetMyIP(final IRequestHandler handler) {
		StringNameValueMap urlVariables = new StringNameValueMap();

		try {
			mPaymentApi.request("myip", urlVariables,
					new AsyncHttpResponseHandler() {

						@Override
						public final void onSuccess(RequestResult value, String json) {
							handler.onComplete(value);

						}

						@Override
						public final void onFailure(Error error, String data, String path) {
							handler.onError(error, data);
						}

					}, false);
		} catch (Exception ex) {
			MLog.d(TAG, ex.getMessage(), ex);
			handler.onError(new Error(ErrorMap.EXCEPTION, ex), null);
		}

	}
	
	/**
	 * Reloads from disk whenever there is no credentials object or it has no token, so after this
	 * call mCredentials is never null.
	 */
	public static Credentials getCredentials() {
		if (mCredentials == null || mCredentials.getOAuthToken() == null)
			loadCredentials();
		
		return mCredentials;
	}
	
	/**
	 * Removes only the credentials file and only when it loads; the username-to-password map is
	 * left in place.
	 */
	private synchronized static void deleteCredentials() {
		try {
			if (CacheDisk.Load(mContext, "__SG_CREDENTIALS") != null)
				mContext.deleteFile("__SG_CREDENTIALS");
		} catch (Exception ex) {
			MLog.d(TAG, ex.getMessage(), ex);
		}
	}

	/**
	 * Returns true when a cached Credentials object was found, restoring its password from the map
	 * when the map has a non-empty entry. On a cache miss or any load error it returns false and
	 * ensures mCredentials exists, creating an empty one if needed.
	 */
	public synchronized static boolean loadCredentials() {
		try {
			Object cache = CacheDisk.Load(mContext, "__SG_CREDENTIALS");
		
			if (cache != null) {
				mCredentials = (Credentials) cache;
				mUserAccounts = (HashMap<String, String>) CacheDisk.Load(mContext, "_SG_CREDENTIALS");
				
				if(mUserAccounts != null) {
					String pass = mUserAccounts.get(mCredentials.getOAuthToken());
					if(!Utils.isEmpty(pass))
						mCredentials.setOAuthTokenSecret(pass);
				}

				return true;
			}
		} catch (Exception ex) {
			MLog.d(TAG, ex.getMessage(), ex);
		}
		
		if(mCredentials == null)
			mCredentials =  createCredentials();
		
		return false;
	}

	/**
	 * Writes the Credentials object first, then updates the map: a non-empty password is stored
	 * under the username. An empty one is refilled from the map into memory only, since the object
	 * was already saved. Only IOException is caught.
	 */
	private synchronized static void SaveCredentials() {
		try {
			if (mCredentials != null) {
				CacheDisk.Save(mContext, "__SG_CREDENTIALS",
						mCredentials);
				
					if(mUserAccounts == null)
						mUserAccounts = new HashMap<String, String>();
					
					String pass = mCredentials.getOAuthTokenSecret();
					if(!Utils.isEmpty(pass))
						mUserAccounts.put(mCredentials.getOAuthToken(), pass);
					else {
						String pwd = mUserAccounts.get(mCredentials.getOAuthToken());
						if(pwd != null)
							mCredentials.setOAuthTokenSecret(pwd);
					}
					
					CacheDisk.Save(mContext, "_SG_CREDENTIALS", mUserAccounts);
				}
		} catch (IOException e) {
			MLog.d(TAG, "Failed to cache data with error - ", e);
		}

	}
	
	/**
	 * Records the address first, so mMyIP is set even when the check fails. The range list comes
	 * from a Base64-decoded string resource passed to IpRanges.Init. Returns 1 when the check ran
	 * and 0 on any exception, which leaves mIsLocalIP unchanged.
	 */
	public static int DetectNetwork(String ipAddress) {
		mMyIP = ipAddress;
		try {
			IpRanges subnet = new IpRanges();
			String key = mContext.getString(R.string.sgame_key);
			String decoded  = new String(Base64.decode(key, 0));

			subnet.Init(decoded);
			mIsLocalIP = subnet.isInRange(ipAddress);
			
			return 1;
		}
		catch (Exception ex) {
			return 0;
		}
	}
	
	/**
	 * Only a success code reaches onComplete; any other code is turned into an Error from the
	 * server's code and message.
	 */
	public static void registerExtend(int gameid, int serverid, String charid, final IRequestHandler handler) {
		
		try {
			mPlatformApi.registerExtend(gameid, serverid, charid, 
					new SgameJsonHttpResponseHandler() {
				@Override
				public final void onSuccess(RequestResult value, String json) {
					MLog.d(TAG, "Succesfully register extend connect");
					if (value.code == ErrorMap.SUCCESS.getCode()) {
						handler.onComplete(value);
					} else {
						handler.onError(new Error(value.code, value.message), null);
					}
				}

				@Override
				public void onFailure(Error error, String data,
						String path) {
					MLog.e(TAG, error.getMessage());
					handler.onError(error, data);
				}
			});
		} catch (Exception ex) {
			MLog.d(TAG, ex.getMessage(), ex);
			handler.onError(new Error(ErrorMap.EXCEPTION, ex), null);
		}
	}

}
