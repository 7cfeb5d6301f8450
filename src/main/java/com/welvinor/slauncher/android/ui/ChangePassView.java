/*
 * Fragment form that changes the current user's password. On click it checks the three fields
 * locally and shows a toast, and for the length rules a field error, on the first failure. Only
 * when every check passes does it call PaymentApi.changePassword. The reply becomes a message on a
 * static Handler, with what -2 for success and -1 for failure, and the handler passes it to
 * SgameHandler with the current activity. The button is wired only if a user exists when the view
 * is created.
 */
package com.welvinor.slauncher.android.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welvinor.network.AsyncHttpResponseHandler;
import com.welvinor.network.RequestResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.network.PaymentApi;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.User;

public class ChangePassView extends Fragment implements View.OnClickListener{
	
	Button btnChange;
	EditText txtOldPass;
	EditText txtNewPass;
	EditText txtNewPass2;
	PaymentApi mApi;
	
	Activity mCurActivity;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		mCurActivity = getActivity();
		
		// Static and replaced on each onCreate, so the network callback posts to the most recently
		// created instance, on the thread that created the handler.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {				
				SgameHandler.handleMessage(getActivity(), msg);
			}
		};				
	}
	static Handler mHandler;	
	
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup layout = 
        		(ViewGroup) inflater.inflate(R.layout.sgame_changepass,
                                    container, false);
                
        txtOldPass = (EditText)layout.findViewById(R.id.txtOldPass);
        txtNewPass = (EditText)layout.findViewById(R.id.txtNewPass);
        txtNewPass2 = (EditText)layout.findViewById(R.id.txtNewPass2);
        btnChange = (Button)layout.findViewById(R.id.btnChange);
        
        mApi = Connection.getPaymentApi();
        User user = Connection.getCurrentUser();
        // With no user at view creation the button gets no listener, so clicks on this view do
        // nothing.
        if (user != null) {        
        	btnChange.setOnClickListener(this);        	
        }
        
       
		return layout;
    }
    
    
    @Override
	public void onClick(View v) {
    	// The user is checked again because it may have gone since the view was built.
    	User user = Connection.getCurrentUser();
		if (user != null) {
			String oldPass = txtOldPass.getText().toString();
			String newPass = txtNewPass.getText().toString();
			String newPass2 = txtNewPass2.getText().toString();
			
			final Context context = getActivity();
			// An old password of 3 characters or fewer is rejected ("abc" fails, "abcd" passes); a
			// new password needs at least 5 characters.
			if (oldPass.length() <= 3) {								
				Toast.makeText(context, context.getText(R.string.sgame_old_password_failed), Toast.LENGTH_SHORT).show();				
				txtOldPass.setError(context.getText(R.string.sgame_old_password_failed));
			}else {
				txtOldPass.setError(null);
				if (newPass.length() <= 4) {					
					Toast.makeText(context, context.getText(R.string.sgame_password_field), Toast.LENGTH_SHORT).show();					
					txtNewPass.setError(context.getText(R.string.sgame_password_field));
				}else if (newPass.equals(newPass2) == false) {					
					Toast.makeText(context, context.getText(R.string.sgame_new_password_not_match), Toast.LENGTH_SHORT).show();
				}else{
					mApi.changePassword(user.username, oldPass, newPass, new AsyncHttpResponseHandler(){

						// message what: -2 success, -1 error
						@Override
						public void onSuccess(RequestResult result, String response) {
							// A reply counts as success only when its code equals
							// ErrorMap.SUCCESS. Otherwise the server code goes in arg1 and its
							// message in obj.
							if (result.code == ErrorMap.SUCCESS.getCode()) {
								// On success, arg1 carries the string resource that SgameHandler
								// gets to display.
								mHandler.sendMessage(mHandler.obtainMessage(-2, R.string.sgame_change_password_success, 0));
							}else {
								mHandler.sendMessage(mHandler.obtainMessage(-1, result.code, 0, result.message));													
							}						
						}

						@Override
						public void onFailure(Error error, String message, String path) {
							// Transport failures use the same -1 shape, carrying the Error's code
							// and text.
							mHandler.sendMessage(mHandler.obtainMessage(-1, error.getCode(), 0, error.toString()));							
						}
						
					}, false);
				}
			}
		}		
	}
}
