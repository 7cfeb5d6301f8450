/*
 * Turns broadcast intents into calls on four abstract callbacks that a subclass implements,
 * choosing among them by the action strings in SgameAction. Login success builds a User from the
 * uid and userName extras, login failure passes the msg extra, and logout and payment success
 * carry no data.
 */
package com.welvinor.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.welvinor.slauncher.data.User;

public abstract class SgameReceiver extends BroadcastReceiver {
	private static final String TAG = "SgameReceiver";
	public abstract void onLoginFail(String errMsg);
	public abstract void onLoginSuccess(User user);
	public abstract void onLogoutSuccess();
	public abstract void onPaymentSuccess();

	@Override
    public void onReceive(Context context, Intent intent) {
        Log.d("SgameLogin","in Sgame Receiver");
        String action = intent.getAction();
        // TextUtils.equals accepts a null action, so a null or unrecognised action matches no
        // branch and no callback runs.
        if (TextUtils.equals(action, SgameAction.LOGIN_SUCCESS_ACTION) ) {
        	User user = new User();
        	// Bundle.getInt returns 0 when uid is absent, and getString returns null for a missing
        	// userName.
        	user.uid = intent.getExtras().getInt("uid");
			user.username = intent.getExtras().getString("userName");
			onLoginSuccess(user);
		}
        else if(TextUtils.equals(action,SgameAction.LOGOUT_SUCCESS_ACTION)){
        	onLogoutSuccess();
        }
        else if(TextUtils.equals(action,SgameAction.PAYMENT_SUCCESS_ACTION)){
        	onPaymentSuccess();
        }
        else if(TextUtils.equals(action,SgameAction.LOGIN_FAIL_ACTION)){
        	String errMsg = intent.getExtras().getString("msg");        
        	onLoginFail(errMsg);
        }
	}
}
