/*
 * Static entry points that send a caller activity to the launcher's screens: either the login
 * activity, or the home activity opened on one menu view. The methods that return an Error return
 * null when a screen was started or switched, and otherwise return an ErrorMap-based Error
 * explaining why not, so callers should check it. The screen to show is chosen by passing a menu
 * resource id as the "view" intent extra. If the caller is already the activity returned by
 * Sgame.getMainActivity, the view is switched in place instead. Results come back to the caller's
 * onActivityResult under the supplied request code.
 */
package com.welvinor.slauncher.android.social;

import android.app.Activity;
import android.content.Intent;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.lang.DismissableAPIStatus;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.ui.SgameLoginActivity;
import com.welvinor.slauncher.android.ui.SgameHomeActivity;

import org.json.JSONObject;

public final class SgameService extends CommonAPIBase{  
	private static final String TAG = "Service";

	// =========================================================================
    // Login functions
    // =========================================================================
	public static interface IRequestComplete 
	{
		public void onComplete(DismissableAPIStatus status, Error error, JSONObject response);
	}
	
	/**
	 * Logs out, then reopens the login screen with the fixed request code 1000, so the caller's
	 * onActivityResult gets the login outcome under that code; the Error returned by
	 * openLoginDialog is not looked at here.
	 */
	public static void showLogoutDialog(Activity activity)
	{
		Sgame.logout();
		openLoginDialog(activity, 1000);
	}

	/**
	 * Open in-app login screen.
	 */
	public static Error openLoginDialog(Activity activity, int requestCode)
	{
		// Null means the login activity was started; a non-null Error means nothing was opened.
		Error error = null;
        // The login screen requires an initialized SDK; otherwise no activity starts and
        // SGAME_NOT_INITIALIZED is returned.
        if (!Sgame.isInitialized()) 
        {
        	error = new Error(ErrorMap.SGAME_NOT_INITIALIZED);
            
        }else{
	        Intent intent = new Intent(activity, SgameLoginActivity.class);
	        
	        activity.startActivityForResult(intent, requestCode);
        }
		
        return error;
	}
	
	/**
	 * Ends the session without showing any screen, unlike showLogoutDialog.
	 */
	public static void executeLogout() {
		Sgame.logout();
    }
	
	// =========================================================================
    // In app gifting functions
    // =========================================================================
	/**
	 * Open the friend picker.
	 */
	public static Error openFriendPicker(Activity activity, int maxFriendsToSelect, int requestCode)
	{
		Error error = null;
		// The checks run in this order, so a user who is both logged out and offline gets the
		// login error rather than the network one.
		if (Connection.isLogin() == false){
			error = getErrorLogin();
		}
		else if (Sgame.isNetworkConnected() == false)
		{
			error = new Error(ErrorMap.NETWORK_UNAVAILABLE);
		}else{
			// Passes the selection limit as "maxFriends" and the friends menu id as "view" for the
			// home activity.
			Intent intent = new Intent(activity, SgameHomeActivity.class);
			intent.putExtra("maxFriends", maxFriendsToSelect);
			intent.putExtra("view", R.id.sgame_menu_friends);
			activity.startActivityForResult(intent, requestCode);			
		}		
		
		return error;
	}
	
	// =========================================================================
    // Feed dialog functions
    // =========================================================================

	static Error showFragmentView(int id, Activity activity, int requestCode)
    {
		// Shared by the show* wrappers. It checks for a null activity (INVALID_DATA) and then for
		// no network (NETWORK_UNAVAILABLE), in that order, and returns null once the target view
		// is shown or launched.
		Error error = null;
		if (activity == null){
			return new Error(ErrorMap.INVALID_DATA);
		}
		if (!Sgame.isNetworkConnected()) 
    	{
			return new Error(ErrorMap.NETWORK_UNAVAILABLE);
		}
		// The cast expects getMainActivity to return a SgameHomeActivity or null. The reference
		// comparison decides whether the caller is itself the home screen.
		SgameHomeActivity act = (SgameHomeActivity) Sgame.getMainActivity();
		if (act == activity)
		{
			// The caller is already the home screen, so its view is switched in place; no activity
			// is stacked and requestCode is unused.
			act.onSideNavigationItemClick(id, "");
		}else{
			// Otherwise the home activity is launched with the menu id as the "view" extra, and
			// its result returns to the caller under requestCode.
			Intent intent = new Intent(activity, SgameHomeActivity.class);
			intent.putExtra("view", id);
			activity.startActivityForResult(intent, requestCode);			
		}
		
        
        return error;
    }
	/**
	 * Show community dialog
	 */
	public static Error showCommunityUI(Activity activity, int requestCode)
	{
		// Each wrapper maps one screen to its menu id and relies on showFragmentView for the
		// null-activity and network checks.
		return showFragmentView(R.id.sgame_menu_mywall, activity, requestCode);
		
	}
	
	/**
	 * Show game launcher dialog
	 */
	public static Error showLauncher(Activity activity, int requestCode)
	{
		return showFragmentView(R.id.sgame_menu_games, activity, requestCode);		
	}
	/**
	 * Show pay card dialog
	 */
	public static Error showAddCard(Activity activity, int requestCode)
	{
		return showFragmentView(R.id.sgame_menu_paycards, activity, requestCode);		
	}
	/**
	 * Show game coins sending dialog
	 */
	public static Error showAddCoin(Activity activity, int requestCode)
	{
		return showFragmentView(R.id.sgame_menu_addcoins, activity, requestCode);		
	}
	
	// ===== Pay cards functions ======
	/**
	 * Show pay card dialog, passing extraParams to the home activity
	 * when it is not null.
	 */
	public static Error showAddCardExtra(Activity activity, int requestCode, String extraParams)
	{
		return showFragmentViewExtra(R.id.sgame_menu_paycards, activity, requestCode, extraParams);
	}
	
	/**
	 * Mirrors showFragmentView but attaches extraParams to the launch intent. On the in-place path
	 * extraParams is not passed on, and onSideNavigationItemClick receives an empty string.
	 */
	static Error showFragmentViewExtra(int id, Activity activity, int requestCode, String extraParams)
    {
		Error error = null;
		if (activity == null){
			return new Error(ErrorMap.INVALID_DATA);
		}
		if (!Sgame.isNetworkConnected()) 
    	{
			return new Error(ErrorMap.NETWORK_UNAVAILABLE);
		}
		SgameHomeActivity act = (SgameHomeActivity) Sgame.getMainActivity();
		if (act == activity)
		{
			act.onSideNavigationItemClick(id, "");
		}else{
			Intent intent = new Intent(activity, SgameHomeActivity.class);
			intent.putExtra("view", id);
			// The extra is added only when it is non-null, so for null the home activity finds no
			// "extraParams" key at all.
			if (extraParams != null)
				intent.putExtra("extraParams",extraParams);
			activity.startActivityForResult(intent, requestCode);			
		}
		
        return error;
    }
}
