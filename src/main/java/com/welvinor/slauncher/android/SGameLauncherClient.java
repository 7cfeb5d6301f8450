/*
 * Static-heavy facade a game calls to set up launcher client data, show notifications, a badge and
 * quick-action popups, and forward login, register, logout and payment calls to Connection.
 * getInstance creates the single instance once. Its constructor stores the context in a static
 * field, builds the shared AppData with the package name and initializes Sgame. Most other methods
 * read that static state, so getInstance or the constructor must run first. setClientData loads
 * partner and refcode through LoadConfig and publishes AppData to Connection, and setServerId and
 * savePartnerId publish it again after changes.
 */
package com.welvinor.slauncher.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.welvinor.network.RequestResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.social.Connection.IRequestHandler;
import com.welvinor.slauncher.android.social.SgameService;
import com.welvinor.slauncher.android.ui.NotifyMessageView;
import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.NotifyMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SGameLauncherClient {
	private static final String TAG = "SGameLaucher";
	
	/**
	 * Non-static inner class with a package-private constructor, so an instance needs an enclosing
	 * SGameLauncherClient and can only be created from code in this package.
	 */
	public class RequestHandler implements IRequestHandler{

		RequestHandler() {
		}

		@Override
		public void onError(Error error, String data) {
		
			
		}

		@Override
		public void onComplete(RequestResult result) {
			
			
		}
		
	}
	
	
	/**
	 * Message codes fall in two ranges: 0 to 10 for account and launcher actions, and 100 to 105
	 * for news, games, card, coin, share and invite actions, with MSG_MAX_ID at 1000.
	 */
	public static final int MSG_SAY_HELLO = 0;
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_LOGIN = 3;
	public static final int MSG_LOGOUT = 4;
	public static final int MSG_REGISTER = 5;
	public static final int MSG_REGISTER_OPENID = 6;
	public static final int MSG_GET_CURRUSER = 7;
	public static final int MSG_SHOW_SLAUNCHER = 10;

	public static final int MSG_SHOW_NEWS = 100;
	public static final int MSG_SHOW_GAMES = 101;
	public static final int MSG_SEND_PAYCARD = 102;
	public static final int MSG_SEND_ADDCOIN = 103;
	public static final int MSG_SHOW_SHARE = 104;
	public static final int MSG_SHOW_INVITE = 105;
	public static final int MSG_MAX_ID = 1000;
	/**
	 * Context from the latest constructor call. The notification, quick-action, badge, store-page
	 * and image-saving code all read it, so it must be set before any of them runs.
	 */
	static Context mContext = null;
	static String SGameLauncherActivity = "com.welvinor.slauncher.android.ui.SgameHomeActivity";

	private static NotificationManager myNotificationManager;
	public static final int SGAME_NOTIFY_ID = 1;
	/**
	 * Content root of the Activity given on the first getInstance call, used as the anchor view
	 * for quick-action popups. It stays null when that context is not an Activity.
	 */
	static View mGameView;
	/**
	 * Shared app identity (package, app, partner, refcode and server ids), created in the
	 * constructor. The static getters read it directly, and Connection receives it whenever it
	 * changes.
	 */
	static AppData mAppData;

	/**
	 * Button that the badge and the quick-action popup attach to. It is set from outside this
	 * class, and both features do nothing while it is null.
	 */
	public static SgameButton mSgameButton ;
	static BadgeView mButtonIndicator;
	static SGameLauncherClient sInstance = null;
	/**
	 * Next number shown on a system notification. It is read and then incremented, so the first
	 * notification shows 0, the second 1, and so on for the life of the process.
	 */
	static int mNumMessages = 0;
	static ArrayList<NotifyMessage> mNotifyMsgs ;
	/**
	 * Later calls return the existing client unchanged and ignore the context passed, so the
	 * captured content view always comes from the first call's Activity. The constructor already
	 * assigns sInstance, and this assignment repeats it.
	 */
	public static SGameLauncherClient getInstance(Context context)  {
		if(sInstance != null) return sInstance;
		sInstance = new SGameLauncherClient(context);
		sInstance.doBindService();
		if(context instanceof Activity){
			Activity activity = (Activity) context;
			mGameView = activity.findViewById(android.R.id.content);
		}
		return sInstance;
	}
	/**
	 * Rebuilds the static mNotifyMsgs on each call with two fixed messages, each using the same
	 * text for title and body. Lists handed out earlier are not affected.
	 */
	public static ArrayList<NotifyMessage> getNotifyMessages(){
		mNotifyMsgs = new ArrayList<NotifyMessage>();
		
		NotifyMessage nmsg = new NotifyMessage();			
		nmsg.game="Holy";
		String text="Sắp ra máy chủ S10-Holy";
		nmsg.message=text;
		nmsg.title=text;		
		mNotifyMsgs.add(nmsg);

		NotifyMessage nmsg1 = new NotifyMessage();			
		nmsg1.game="AutoVL";
		String text1="Sắp ra game mới AutoVL";
		nmsg1.message=text1;
		nmsg1.title=text1;		
		mNotifyMsgs.add(nmsg1);
		return mNotifyMsgs;
	}
	
	/**
	 * A null list returns false; for any other list, showQuickActions decides the result.
	 */
	static public boolean showNotifications(ArrayList<NotifyMessage> msgs){
		if(msgs == null) return false;		
		return showQuickActions(msgs);
	}
	/**
	 * Returns false when no button is registered or the list is null or empty. The popup rectangle
	 * starts at the button's bottom-right corner in window coordinates and is 200 by 100 pixels: a
	 * 48 by 48 button at (10, 20) gives Rect(58, 68, 258, 168).
	 */
	public static boolean showQuickActions(final ArrayList<NotifyMessage> msgs)
	{
		if(mSgameButton == null || msgs == null || msgs.size()==0) return false;
		int[] xy = new int[2];
		mSgameButton.getLocationInWindow(xy);
		xy[0] +=mSgameButton.getWidth();
		xy[1] +=mSgameButton.getHeight();
		Rect rect = new Rect(xy[0], xy[1], xy[0] + 200, xy[1]+100);
		final QuickActionWindow qa = new QuickActionWindow(mContext, mGameView, rect);
		for (int i = 0; i < msgs.size(); i++) {
			final NotifyMessage msg = msgs.get(i);
			// Every item gets the same icon and its message's title, and tapping any item just
			// dismisses the whole popup.
			qa.addItem(mContext.getResources().getDrawable(R.drawable.quickaction_slider_presence_active), msg.title, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					qa.dismiss();
				}
			});
		}
		qa.show();
		return true;
	}
	
	/**
	 * Creates the badge once, on the first call where both the context and the button exist, at
	 * position 2 with margins 15 and 10. Later calls only change its text and show it again.
	 */
	public static void showIndicator(String value)
	{
		if(mContext != null && mSgameButton != null){
			if(mButtonIndicator == null){
				mButtonIndicator = new BadgeView(mContext,mSgameButton);
				mButtonIndicator.setBadgePosition(2);
				mButtonIndicator.setBadgeMargin(15, 10);
			}		
			mButtonIndicator.setText(value);
			mButtonIndicator.show();
		}
	}
	
	public static void hideIndicator(){
		if(mButtonIndicator != null)
			mButtonIndicator.hide();
	}
	
	/**
	 * Packs every message field into extras for NotifyMessageView and posts a system notification
	 * keyed by msg.id, so a later message with the same id replaces the earlier notification.
	 * msg.id is also the PendingIntent request code, and FLAG_ONE_SHOT lets that intent be sent
	 * once. Always returns true.
	 */
	static public boolean showNotification(NotifyMessage msg){
		Intent intent = new Intent(mContext, NotifyMessageView.class);
		intent.putExtra("content", msg.message);
		intent.putExtra("title",msg.title);
		intent.putExtra("link", msg.link);
		intent.putExtra("game", msg.game);
		intent.putExtra("type", msg.type);
		intent.putExtra("beginTime", msg.beginTime);
		intent.putExtra("msgid", msg.id);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, msg.id,intent, PendingIntent.FLAG_ONE_SHOT);
		
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(mContext)
		        .setSmallIcon(R.drawable.ic_launcher)		        
		        .setContentTitle(msg.title)
		        .setAutoCancel(true)
		        .setTicker(msg.game)
		        .setContentText(msg.message);		        
		        mBuilder.setNumber(mNumMessages++);
		        mBuilder.setContentIntent(contentIntent);
		        myNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		        myNotificationManager.notify(msg.id, mBuilder.build());            
		return true;
	}
	
	/**
	 * These static getters dereference mAppData, so the constructor must have run first.
	 */
	static public String getPackageName(){
		return mAppData.mPackageName;
	}
	static public int getPartnerId(){
		return mAppData.mPartnerId;
	}
	static public int getRefcode(){
		return mAppData.mRefcode;
	}
	static public int getAppId(){
		return mAppData.mAppId;		
	}
	/**
	 * Each call overwrites the static context, instance and AppData, discarding any app, partner,
	 * refcode or server ids set earlier. getInstance calls it only once.
	 */
	public SGameLauncherClient(Context context){
		mContext = context;
		sInstance = this;
		mAppData = new AppData();
		mAppData.mPackageName = mContext.getApplicationContext().getPackageName();	
		Sgame.initialize(context.getApplicationContext(),0);
	}

	/**
	 * LoadConfig runs first so that partner and refcode are in AppData before it is published to
	 * Connection at the end. An existing Game.curGame keeps its name and only gets the new id and
	 * the type "client". Always returns true, even when LoadConfig fails.
	 */
	public boolean setClientData(Context context,int gameId){
		LoadConfig(context);
		mAppData.mAppId = gameId;
		Game cgame = Game.curGame;
		if(cgame == null){
			cgame = new Game();
			Game.curGame= cgame;
			// game name defaults to the last segment of the package name
			int idx = mAppData.mPackageName.lastIndexOf('.');
			// For example, "a.b.puzzle" has its last dot at index 3, which gives "puzzle"; a
			// package name with no dot is used whole.
			if(idx < 0) 
				cgame.name = mAppData.mPackageName;
			else
				cgame.name = mAppData.mPackageName.substring(idx + 1);				
		}
		cgame.gameid = gameId;
		cgame.type = "client";
		Connection.setAppData(mAppData);
		return true;
	}
	/**
	 * Returns false only when no AppData exists yet. Otherwise it stores the id and republishes
	 * AppData so later requests carry it.
	 */
	public boolean setServerId(int serverId){
		if(mAppData != null){ 
			mAppData.setServerId(serverId);	
			Connection.setAppData(mAppData);
			return true;
		}
		return false;
	}
	public void doBindService() {
	}

	public void doUnbindService() {
	}

	/**
	 * Tries the store app's market: URI first and, if no activity handles it, opens the web page
	 * for the same package id. Returns true in both cases.
	 */
	public boolean openGooglePlay(String appName) {
			
			try {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appName)));
			} catch (ActivityNotFoundException anfe) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+appName)));
			}
		
		return true;
	}

	/**
	 * Prefers ANDROID_ID and falls back only when it is null or empty. A null telephony id moves
	 * on to the Wi-Fi MAC address, but an empty one is returned as it is. The empty string is
	 * returned only when the MAC address is also null.
	 */
	public static String getDeviceId(Context context) {
		String deviceId;

		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// fall back to the telephony id, then to the Wi-Fi MAC address
		if (deviceId == null || deviceId.length() <= 0) {
			TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			deviceId = tMgr.getDeviceId();
			if (deviceId == null) {
				WifiManager wMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wInfo = wMgr.getConnectionInfo();

				deviceId = wInfo.getMacAddress();
				if (deviceId == null)
					deviceId = "";
			}
		}

		return deviceId;
	}

	
	/**
	 * Both strings are parsed before any state changes, so a non-numeric value returns false and
	 * leaves AppData and the preferences untouched. AppData is republished to Connection only when
	 * either id differs. The raw strings are written to the "partner" preferences on every
	 * success, and readPartnerId later reads them from there.
	 */
	static public boolean savePartnerId(Context context,String partnerId,String refCode){
		if(context == null) return false;
		try{
			int nPartnerId = Integer.parseInt(partnerId);
			int nRefCode = Integer.parseInt(refCode);
			if(nPartnerId != mAppData.mPartnerId || mAppData.mRefcode != nRefCode){
				mAppData.mPartnerId = nPartnerId;
				mAppData.mRefcode =nRefCode;
				Connection.setAppData(mAppData);
			}			
			SharedPreferences pref = context.getSharedPreferences("partner",Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("refcode",refCode);
			edit.putString("partnerId",partnerId);		
			edit.commit();
		}catch(NumberFormatException ex){
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false when either saved key is missing, which makes LoadConfig fall back to the
	 * gs.ini asset. When both keys exist, their values overwrite the ids in AppData.
	 */
	static private boolean readPartnerId(Context context){
		if(context == null) return false;
		SharedPreferences pref = context.getSharedPreferences("partner",Context.MODE_PRIVATE);
		String refCode = pref.getString("refcode",null);
		String partnerId = pref.getString("partnerId",null);
		Log.d("ReadPartnerId",String.format("readPartnerId:partnerId=%s,refcode=%s",partnerId,refCode));	
		if(refCode == null || partnerId == null) return false;			
		else{			
			mAppData.mPartnerId = Integer.parseInt(partnerId);
			mAppData.mRefcode = Integer.parseInt(refCode);
		}
			
		return true;
		
	}
	/**
	 * Returns false only on an IOException, such as a missing gs.ini asset when no saved pair
	 * exists; values already in AppData stay as they were in that case.
	 */
	static public boolean LoadConfig(Context context){
		try{
			// saved preferences take priority over the bundled gs.ini asset
			if(!readPartnerId(context)){
				InputStream is= context.getAssets().open("gs.ini");
				BufferedReader bs = new BufferedReader(new InputStreamReader(is));		
				String l= bs.readLine();
				String content = "";
				while(l!= null){
					content += l + "\n";
					l= bs.readLine();
				}
				bs.close();
				// Splitting on runs of CR, LF and '&' accepts either one pair per line or
				// query-string form: "partnerid=12&refcode=7" yields partner 12 and refcode 7.
				String[] list = content.split("[\r\n&]+");
				for (int i = 0; i < list.length; i++) {
					l= list[i];
					int idx = l.indexOf('=');
					// idx > 0 skips entries with no '=' or with an empty key. Keys match without
					// regard to case, and the value is everything after the first '='. Unknown
					// keys are ignored, and a non-numeric value leaves the old id in place.
					if(idx >0){
						try{
							String key = l.substring(0, idx);
							content = l.substring(idx + 1);
							if(key.equalsIgnoreCase("partnerid"))
								mAppData.mPartnerId = Integer.parseInt(content);
							else if(key.equalsIgnoreCase("refcode"))
								mAppData.mRefcode = Integer.parseInt(content);
						}catch(NumberFormatException ex){
							ex.printStackTrace();
						}
					}
				}
			}
		}catch (IOException e) {
				Log.d(TAG,e.getMessage());
				return false;
			}
		
		return true;		
	}
	/**
	 * Login and Register forward to Connection and return true at once; the outcome arrives later
	 * through the given handler.
	 */
	public boolean Login(String userName, String pass,IRequestHandler requestHandler) {	
		Connection.LoginSgameAccount(userName,pass,requestHandler);
		return true;
	}

	public boolean Register(String userName, String pass, String fullname, String email, String mobile,IRequestHandler requestHandler) {	
		
		Connection.RegisterSgameAccount(userName,pass,fullname,email,mobile,false,requestHandler);
		return true;
	}	
	
	/**
	 * Sends a "Logout" action through the payment request path, with an empty bundle and the
	 * current AppData.
	 */
	public boolean Logout(IRequestHandler requestHandler) {	
		
		Bundle extras = new Bundle();
		
		Connection.SendPaymentRequest(mAppData,"Logout", extras , requestHandler, false);

		return true;
	}	

	/**
	 * The game server id comes from AppData, that is, the id stored by setServerId. Numeric ids
	 * are sent as decimal strings together with the card serial, pin code and card type.
	 */
	public boolean AddCardTicket(int userid,String role,String serial,String code,String cardType,IRequestHandler requestHandler) {	
		
		Bundle extras = new Bundle();
		extras.putString("userId", Integer.toString(userid));
		extras.putString("playerId", role);
		extras.putString("gameServerId", Integer.toString(mAppData.mServerId));
		extras.putString("serial", serial);
		extras.putString("pincode", code);
		extras.putString("typeCard", cardType);
		
		Connection.SendPaymentRequest(mAppData,"AddCardTiket", extras , requestHandler, false);

		return true;
	}
	
	/**
	 * Unlike AddCardTicket, this takes the game server id from the caller as a string rather than
	 * from AppData; the amount is sent as a decimal string.
	 */
	public boolean AddCoin(int userId,String playerId,String gameServerId, int amount,IRequestHandler requestHandler) {	
		
		Bundle extras = new Bundle();
		extras.putString("userId", Integer.toString(userId));
		extras.putString("playerId", playerId);
		extras.putString("gameServerId", gameServerId);
		extras.putString("amount", Integer.toString(amount));
		
		Connection.SendPaymentRequest(mAppData,"AddCoin", extras , requestHandler, false);

		return true;
	}
	
	
	/**
	 * The Show wrappers hand the Activity and request code to SgameService and always return true.
	 */
	public boolean ShowAddCard(Activity activity,int requestCode){
		SgameService.showAddCard(activity,requestCode);		
		return true;
	}
	public boolean ShowAddCoin(Activity activity,int requestCode){
		
		SgameService.showAddCoin(activity,requestCode);		
		return true;
	}
	
	public boolean ShowLogin(Activity context,int requestCode){
		SgameService.openLoginDialog(context,requestCode);		
		return true;
	}
	
	public boolean ShowSgameLauncher(Activity context,int requestCode){
		SgameService.showLauncher(context,requestCode);		
		return true;
	}

	/**
	 * When an image is given, it is saved as shareImage.png, overwriting any earlier share image,
	 * and its absolute path is passed as a String in EXTRA_STREAM; if saving fails, that extra is
	 * null. The target component is in the host package, and the request code is both sent as an
	 * extra and used for the result.
	 */
	public boolean ShowShareDialog(Activity context,String message,Bitmap image,int requestCode){
		
		
		Intent intent = new Intent();
		intent.putExtra("message", message);
		if(image != null){
			String fullPath = SaveImage("shareImage.png",image);
			
			intent.putExtra(Intent.EXTRA_STREAM, fullPath);
		}			
		intent.putExtra("package", mAppData.mPackageName);
		intent.putExtra("requestCode",requestCode);
		intent.setComponent(new ComponentName(mAppData.mPackageName, "com.welvinor.slauncher.android.facebook.FBShareActivity"));
		context.startActivityForResult(intent, requestCode);
		return true;
	}
	
	/**
	 * Sends the app, partner and refcode ids as decimal strings to an explicit invite activity in
	 * the host package, which is started for a result with requestCode.
	 */
	public boolean ShowInviteDialog(Activity context,String message,int requestCode){
		
		
		Intent intent = new Intent();
		intent.putExtra("message", message);				
		intent.putExtra("requestCode",requestCode);
		intent.putExtra("gameId", Integer.toString(mAppData.mAppId));
		intent.putExtra("partnerId", Integer.toString(mAppData.mPartnerId));
		intent.putExtra("refcode", Integer.toString(mAppData.mRefcode));
		intent.putExtra("package", mAppData.mPackageName);
		intent.setComponent(new ComponentName(mAppData.mPackageName, "com.welvinor.slauncher.android.facebook.FBInviteActivity"));
		context.startActivityForResult(intent, requestCode);
		return true;
	}
	
	/**
	 * Writes the bitmap as PNG, whose quality argument of 100 has no effect on lossless output,
	 * into the store directory, and returns its absolute path. Any exception yields null.
	 */
	public String SaveImage(String fileName ,Bitmap bitmap){
		try
		{
			File dir = GetFileStoreDir(mContext);
			File file=new File(dir, fileName);
			
			FileOutputStream  out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	        out.close();
	        return file.getAbsolutePath();
		}catch(Exception ex)
		{
			
		}			
		return null;
	}
	
	/**
	 * Uses a "LazyList" folder on external storage when that storage is mounted, and otherwise the
	 * app's cache directory, creating the folder if it does not exist.
	 */
	public File GetFileStoreDir(Context context){
		File cacheDir;		
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
			cacheDir=new File(android.os.Environment.getExternalStorageDirectory(),"LazyList");
		else
			cacheDir=context.getCacheDir();
		if(!cacheDir.exists())
			cacheDir.mkdirs();
		return cacheDir;
	}
	
	/**
	 * Returns the id last stored through setServerId.
	 */
	static public int getServerId(){
		return mAppData.mServerId;
	}
	/**
	 * Stores the character id on the session that Connection currently holds.
	 */
	public void setCharacterId(String id){
		SgameSession session = Connection.getSession();
		session.setCharacterId(id);
	}
	/**
	 * If no client exists yet, getInstance creates one here with this context. The role is
	 * recorded as the character id before the registerExtend call, which uses the app and server
	 * ids from AppData; the call's result is only logged.
	 */
	static public void registerExtend(Context context, String role){
		SGameLauncherClient instance= getInstance(context);
		instance.setCharacterId(role);
		Connection.registerExtend(mAppData.mAppId, mAppData.mServerId, role, new IRequestHandler() {
			
			@Override
			public void onComplete(RequestResult result) {
				Log.d(TAG,"call api register extend success!");				
				
			}
			
			@Override
			public void onError(Error error, String data) {
				Log.d(TAG,error.getMessage());
				
			}
		});
	}
	/**
	 * Same as ShowAddCard, but also passes the extra string through to SgameService.
	 */
	public boolean ShowAddCardExtra(Activity context, int requestCode, String extra) {
		SgameService.showAddCardExtra(context, requestCode, extra);		
		return true;
	}	
	
}
