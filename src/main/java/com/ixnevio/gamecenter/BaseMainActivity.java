package com.ixnevio.gamecenter;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.welvinor.MLog;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.SGameLauncherClient;
import com.welvinor.slauncher.android.SgameSession;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.User;
import com.ixnevio.notification.SharePreferenceUtl;
import com.ixnevio.sdk.utils.BaseHelper;
import com.ixnevio.sdk.utils.DialogManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Platform layer between the Unity game and the SGame launcher SDK and the Facebook SDK. Results
 * go back to Unity as string messages through sendMessageToUnityPlayer.
 */
public 	class BaseMainActivity extends Basic{

	private static final String TAG = "BaseMainActivity";
	
	SGameLauncherClient sgameClient;
	private int gameId = 47;
	boolean supportSDK=false;
	boolean installed=false;
	
	private int notifyCount=2;
	PendingIntent pi;
	
	WebView mWebView;
	Dialog dialog=null;
	BaseMainActivity baseMainActivity;
	
	// request code of the next scheduled local notification
	private static int notificationId=1;
	
	User user=null;
	SgameSession session=null;
	
	String gameRoleLevel;
	String gameRoleId;
	String gameRoleName;
	String gameZoneId;
	String gameZoneName;
	String gameExtra;
	
	String gameMoney;
	String gameVip;
	String gameExtraPay;
	
	UiLifecycleHelper uiHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		baseMainActivity = this;
		mWebView = new WebView(this);
		dialog = new Dialog(this);
		dialog.setContentView(mWebView);
		
		// init runs before the SDK client is set up. The first step report ("0") is therefore sent
		// before any SDK call.
		init();
	    sgameClient = SGameLauncherClient.getInstance(baseMainActivity);
	    sgameClient.setClientData(BaseMainActivity.this, gameId);
		MLog.debugLog = true;
		
		uiHelper = new UiLifecycleHelper(baseMainActivity, new Session.StatusCallback() {
			
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				
			}
		});
		
	}

	private void init() {
		BaseHelper.log(TAG, this.getResources().getString(R.string.app_name));
		stepInfo("0");
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
        AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void checkLoginStatus() {
		sendMessageToUnityPlayer("auth_status", Connection.isLogin()+"");
	}
	
	/**
	 * 登陆子方法 
	 */
	@Override
	protected void accountLogin(String serverId) {
		// Request code MSG_LOGIN is what onActivityResult checks to detect that the login screen
		// has finished.
		sgameClient.ShowLogin(baseMainActivity, SGameLauncherClient.MSG_LOGIN);
	}
	
	/**
	 * Request code MSG_LOGIN reads the logged-in user and session and, when there is a user,
	 * tells Unity "login_sucess"; a login screen closed without one tells Unity nothing. Every
	 * result, including MSG_LOGIN, is then passed to uiHelper so that Facebook share results reach
	 * dialogCallback.
	 */
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		if(requestCode == SGameLauncherClient.MSG_LOGIN){
			user = Connection.getCurrentUser();
			session = Connection.getSession();
			if(user != null) mPlatformUserId = user.getId()+"";
			System.out.print("user="+user);
			System.out.print("session="+session);	
			if(user != null) sendMessageToUnityPlayer("login_sucess", "");
		}
		uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
	}
	
	/**
	 * Precondition: user must already be set by a finished login result (MSG_LOGIN), because its uid
	 * and id are read here. serverId must be numeric, or Integer.valueOf throws
	 * NumberFormatException.
	 */
	protected void accountLoginServer(String serverId) {
		mCurrentServerId = serverId;
		
		sgameClient = SGameLauncherClient.getInstance(this);
	    sgameClient.setServerId(Integer.valueOf(mCurrentServerId));
	    
	    SGameLauncherClient.registerExtend(baseMainActivity,user.uid+"");
	    
		try {
			// If the server id is not in mServerList or has no "centerurl", Unity gets
			// "login_server_error" and no login request is sent.
			JSONObject jSONObjectByJSONArray = getJSONObjectByJSONArray("sid", mCurrentServerId, mServerList);
			mCurrentServerUrl = jSONObjectByJSONArray.getString("centerurl");
		} catch (JSONException e) {
			e.printStackTrace();
			sendMessageToUnityPlayer("login_server_error", e.toString());
			return;
		}
		
		// Example: centerurl "login.php", user id 42 and server "10001" give mGameWebUrl +
		// "login.php?userId=42&serverId=10001".
		String postUrl= mGameWebUrl 
				+ mCurrentServerUrl + "?userId="
				+ user.getId()
				+ "&serverId="+mCurrentServerId;
		System.out.println(postUrl);
		LoginServer(postUrl);
	}
	
	/**
	 * 快速登陆  主方法
	 */
	@Override
	protected void quickLogin(String serverId) {
		accountLogin(serverId);
	}

	/**
	 * 切换帐号
	 */
	@Override
	protected void loginChange() {
		sendMessageToUnityPlayer("auth_logout", "");
	}
	
	/**
	 * 物品购买
	 * @param productId
	 */
	@Override
	protected void buyCommodityById(String productId) {
		if (mProductList==null) {
			DialogManager.showDialog(this, "system","no shopping", 0);
		}else {
			try {
				// Any missing product or field throws into the catch below, which shows the same
				// "no shopping" dialog.
				JSONObject jSONObjectByJSONArray = getJSONObjectByJSONArray("id", productId, mProductList);
				String name = jSONObjectByJSONArray.getString("name");
				String amount = jSONObjectByJSONArray.getString("amount");
				// The value is not used. The call still makes a product without "rate" fail before
				// the payment screen opens.
				jSONObjectByJSONArray.getString("rate");
				// Example: name "Gold", amount "10", server "10001", product "p1" and platform
				// user "u9" give "name=Gold&price=10&extra=10001|p1|u9".
				String extra = "name="+name
						+"&price="+amount+
						"&extra="+mCurrentServerId
						+"|"+productId
						+"|"+mPlatformUserId;
				System.out.println(extra);
				// Only "hw5" opens the card screen without the extra string. Both branches use
				// request code MSG_SEND_PAYCARD.
				if("hw5".equals(productId)){
					sgameClient.ShowAddCard(baseMainActivity, SGameLauncherClient.MSG_SEND_PAYCARD);
				}else{
					sgameClient.ShowAddCardExtra(baseMainActivity,SGameLauncherClient.MSG_SEND_PAYCARD,extra);
				}
			} catch (Exception e) {
				DialogManager.showDialog(this, "system","no shopping", 0);
			}
		}
	}

	@Override
	protected void showSocial() {

	}
	
	
	protected void ykEnterGame() {
	}
	
	public void mShare(String url, int channel) {	
		System.out.println("url:"+url);
		// Any failure while building or presenting the share dialog shows the toast asking the
		// player to install the Facebook app.
		try {
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(baseMainActivity)
			.setLink(url).build();
			uiHelper.trackPendingDialogCall(shareDialog.present());	
			
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), "Bạn cần cài đặt Facebook app để thực hiện chức năng này", Toast.LENGTH_LONG).show();
		}

		
	
	}
	
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			Log.d("SHARE FB", String.format("Error: %s", error.toString()));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			try{
				boolean didComplete = FacebookDialog.getNativeDialogDidComplete(data);
				if(didComplete){
					sendMessageToUnityPlayer("share_sucess", "");
				}else{
					sendMessageToUnityPlayer("share_cancle", "");
				}
			}catch(Exception e){Log.d("share fb", e.getMessage());}
		    
		}
	};
	
	private Session.StatusCallback callback = new Session.StatusCallback() {		
		@Override
		public void call(Session session, SessionState state, Exception exception) {

		}
	};
	
	public void lianxikefu() {

	}
	
	/**
	 * Shows url in the web dialog made in onCreate.
	 */
	public void showWeb(String url, int channel) {
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside the same WebView instead of an external browser.
				view.loadUrl(url);
				return true;
			}
		});
			
		// Adds a timestamp parameter so each call gets a new URL. Example: "a.html?x=1" becomes
		// "a.html?x=1&t=<millis>", and "a.html" becomes "a.html?t=<millis>".
		if(url.contains("?")){
			url +="&t="+System.currentTimeMillis();
		}else{
			url +="?t="+System.currentTimeMillis();
		}
		System.out.println("url:"+url);
		mWebView.loadUrl(url);
		dialog.show();
	}
	
	/**
	 * Cancels every alarm set by pushNotification, then clears the stored notification data.
	 */
	public void cleanAllNotifi(){
		System.out.println("clear Notifi");
		
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		

		String intentAction = "com.ixnevio.notification";
		Intent intent = new Intent();
		intent.setAction(intentAction);
		
		int notifNum=SharePreferenceUtl.getNUMValue(baseMainActivity);

		if(notifNum!=0){
			// The stored count is the highest request code issued, and codes start at 1, so this
			// loop covers every scheduled alarm. Cancelling works because the action and request
			// code match the original PendingIntent. Extras are not part of PendingIntent
			// matching.
			for (int i = 1; i <= notifNum; i++) {
				pi = PendingIntent.getBroadcast(this, i, intent, 0);   
				am.cancel(pi);
			}
			SharePreferenceUtl.clear(this);//清除保存的本地推送
			SharePreferenceUtl.clearNum(this);
		}
		
	}
	
	/**
	 * time is the delay in seconds before the first alarm. The alarm then repeats every 24 hours.
	 * Example: time 3600 fires one hour from now, then every 86,400,000 ms.
	 */
	public void pushNotification(String content,int time,int period){
		System.out.println("sendAlarmM");
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		String intentAction = "com.ixnevio.notification";
		Intent intent = new Intent();
		intent.setAction(intentAction);
		
		
		intent.putExtra("title", this.getString(R.string.app_name));
		intent.putExtra("content", content);
		System.out.println("BaseMainActivity pushNotification:"+this.getString(R.string.app_name)+":"+ content);
		
		// Each call uses a new request code, past the stored highest one (which outlives the
		// process). Reusing a code would replace the earlier alarm instead of adding a new one.
		notificationId = Math.max(notificationId, SharePreferenceUtl.getNUMValue(baseMainActivity)+1);
		pi = PendingIntent.getBroadcast(this, notificationId, intent, 0);
		SharePreferenceUtl.putNUMValue(baseMainActivity, notificationId);
		notificationId++;
		
		long triggerAt = System.currentTimeMillis()+time*1000L;
        am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt,AlarmManager.INTERVAL_DAY, pi); 
        // The content is stored under the first trigger time, in milliseconds, as a string.
        SharePreferenceUtl.putValue(baseMainActivity, String.valueOf(triggerAt), content);

	}
	
	public void ykGameRoleInfo(String gRoleId,String gName,String gLevel,String gZoneId,String gZoneName,String gExtra){
		this.gameRoleLevel=gLevel;
		this.gameRoleId=gRoleId;
		this.gameRoleName=gName;
		this.gameZoneId=gZoneId;
		this.gameZoneName=gZoneName;
		this.gameExtra=gExtra;
		System.out.println("gameRoleLevel:"+gameRoleLevel+" gameRoleId:"+gameRoleId+" gameRoleName:"+gameRoleName+" gameZoneId:"+gameZoneId+" gameZoneName:"+gameZoneName+" gameExtra:"+gameExtra);
	}
	
	public void ykPayGameRoleInfo(String money,String vip,String extra){
		this.gameMoney=money;
		this.gameVip=vip;
		this.gameExtraPay=extra;
		System.out.println("gameMoney:"+gameMoney+" gameVip:"+gameVip+" gameExtraPay:"+gameExtraPay);
	}

}
