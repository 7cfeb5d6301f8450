/*
 * Public entry points that each forward one request to a method of BaseMainActivity or its base
 * class. In debug mode they call that method at once, and onCreate shows a test layout whose
 * buttons drive some of them. Otherwise they post the call to the UI thread of
 * UnityPlayer.currentActivity, and results go back through sendMessageToUnityPlayer in the base
 * class. Several of them also store their argument in mLastArgument. Login must finish before
 * loginServer, because accountLoginServer reads the user set by the login result.
 */
package com.ixnevio.gamecenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.gamehiepkhach.kiemhiep.R;
import com.unity3d.player.UnityPlayer;

public class GameCenterActivity extends BaseMainActivity {
	
	private Button serverBtn;
	private Button loginBtn;
	private Button quickLoginBtn;
	private Button accountCenterBtn;
	private Button paymentBtn;
	private Button enterGameBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Outside debug mode no content view is set here, so the screen shows only what the base
		// classes set up.
		if(isDebugMode()){
			setContentView(R.layout.z_game_center);
			serverBtn = (Button) findViewById(R.id.server);
			serverBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					getServerList();
				}
			});
			loginBtn = (Button) findViewById(R.id.login);
			loginBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// accountLogin opens the login screen and does not read this server id.
					accountLogin("6000");
				}
			});
			quickLoginBtn = (Button) findViewById(R.id.quickLogin);
			quickLoginBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Tap the login button and finish logging in first, because accountLoginServer
					// reads the user that the login result stores.
					loginServer("10001");
				}
			});
			accountCenterBtn = (Button) findViewById(R.id.accountcenter);
			accountCenterBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					contactCP();
				}
			});
			paymentBtn = (Button) findViewById(R.id.payment);
			paymentBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// buyCommodityById looks up product id "1" in mProductList and shows the "no
					// shopping" dialog if the list is null or the entry is missing.
					buy("1");
				}
			});
			enterGameBtn = (Button) findViewById(R.id.entergame);
			enterGameBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
				}
			});	
		}
	}
	
	public void loginEx(final String sid ,int flag){ // 登陆
		mLastArgument = sid;
		if(isDebugMode()) {	
			accountLogin(mLastArgument);
		}else{
			// The runnable keeps this call's value; mLastArgument may belong to a later call by then.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					accountLogin(sid);
				}
			});
		}
	}
	
	public void loginServer(final String sid){
		mLastArgument = sid;
		if(isDebugMode()) {	
			accountLoginServer(mLastArgument);
		}else{
			// Unity later gets either "login_server_error" or nothing from here, after which
			// LoginServer sends the built login URL.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					accountLoginServer(sid);
				}
			});
		}
	}
	
	public void updateInfo(){
		if(isDebugMode()) {	
			updateInfoBasic();
		}
		else{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					updateInfoBasic();
				}
			});
		}
	}
	
	/**
	 * 快速登陆 游戏服务器 
	 */
	public void login(final String serverId) {
		mLastArgument = serverId;
		if(isDebugMode()) {	
			quickLogin(mLastArgument);
		}
		else{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					quickLogin(serverId);
				}
			});
		}
	}
	
	public void loginout() {
		if(isDebugMode()) {	
			loginChange();
		}
		else{
			// loginChange only sends "auth_logout" to Unity; the stored user and session fields
			// are left as they are.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					loginChange();
				}
			});
		}
	}
	
	/**
	 * 登陆状态
	 */
	public void isLogin() {
		if(isDebugMode()) {	
			checkLoginStatus();
		}
		else{
			// checkLoginStatus replies with "auth_status" and the text "true" or "false" taken
			// from Connection.isLogin().
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					checkLoginStatus();
				}
			});
		}
	}
	
	/**
	 * 获取服务器 列表
	 */
	public void getServerList(){
		if(isDebugMode()) {	
			serverList();
		}
		else{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					serverList();
				}
			});
		}
	}
	
	public void buy(final String productId){
		if(isDebugMode()) {	
			buyCommodityById(productId);
		}
		else{
			// Unlike the login methods, mLastArgument is set here only when the call is posted,
			// not in debug mode.
			mLastArgument = productId;
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					buyCommodityById(productId);
				}
			});
		}
		
	}
	
	
	public void enterSocial(){
		if(isDebugMode()) {	
			showSocial();
		}
		else{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					showSocial();
				}
			});
		}
	}
	
	public void getPlatform(){
		// Always posted to the UI thread, even in debug mode, unlike most methods here.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				platform();
			}
		});
	}
	
	public void getPlatformUserId(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				platformUserId();
			}
		});
	}
	
	public void getGoodsList(){
		
		if(isDebugMode()) {	
			getShopPropsList();
		}
		else{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					getShopPropsList();
				}
			});
		}
	}
	
	public void exit() {
		// Ends the whole process at once, without the usual activity shutdown.
		System.exit(0);
	}
	
	public void startGame() {

		
	}
	
	public void enterGame(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				ykEnterGame();
			}
		});
	}

	public void createRole() {

	}
	
	
	
	/**
	 * 分享 content 链接到 Facebook
	 * @param content
	 */
	public void sharePlatform(final int type ,String title,final String content){
		if(isDebugMode()) {	
			// content becomes the shared link. The outcome arrives through onActivityResult and
			// dialogCallback as "share_sucess" or "share_cancle".
			mShare(content, 1);
		}else{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					mShare(content, 1);
				}
			});
		}
	}
	
	public void contactCP() {
		if(isDebugMode()) {	
			lianxikefu();
		}else{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					lianxikefu();
				}
			});
		}
	}
	
	public void showWebPage(final String url,final int ifShowTitle) {
		if(isDebugMode()) {	
			// showWeb appends a timestamp parameter, so "a.html" becomes "a.html?t=" plus the
			// current milliseconds, and "a.html?x=1" gets "&t=" instead.
			showWeb(url,ifShowTitle);
		}else{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					showWeb(url,ifShowTitle);
				}
			});
		}
	}
	
	/**
	 * type 1  联系CP
	 * @param ext
	 */
	public void _extends(int ext) {
		// Only value 1 does anything; every other value is ignored.
		switch (ext) {
			case 1:
			contactCP();
			break;
		default:
			break;
		}
	}
	
	public void gameRoleInfo(final String gRoleId ,final String gName ,final String gLevel ,final String gZoneId ,final String gZoneName ,final String gExtra){
		System.out.println("enter gameRoleInfo");
		if(isDebugMode()) {	
			// The values are only stored in fields of BaseMainActivity and printed; nothing is
			// sent.
			ykGameRoleInfo(gRoleId, gName, gLevel, gZoneId, gZoneName, gExtra);
		}else{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					ykGameRoleInfo(gRoleId, gName, gLevel, gZoneId, gZoneName, gExtra);
				}
			});
		}
		
	}
	public void payGameRoleInfo(final String gMoney ,final String gVip ,final String gExtra){
		System.out.println("enter payGameRoleInfo");
		if(isDebugMode()) {	
			// As with role info, these payment values are only stored and printed.
			ykPayGameRoleInfo(gMoney, gVip, gExtra);
		}else{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					ykPayGameRoleInfo(gMoney, gVip, gExtra);
				}
			});
		}
	}
	
	/**
	 * 游戏流程记录
	 * @param step
	 */
	public void gameStepInfo(final String step) {
		if(isDebugMode()) {	
			// The base class's onCreate already records step "0" through init.
			stepInfo(step);
		}else{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					stepInfo(step);
				}
			});
		}
	}
	
	public void gameStepInfo(final String step ,final String detail) {
		if(isDebugMode()) {	
			// Two-argument form: the detail string is passed along with the step name.
			stepInfo(step,detail);
		}else{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					stepInfo(step,detail);
				}
			});
		}
	}
	
}
