/*
 * Shows the signed-in user's profile and sends its buttons to side-navigation entries of the home
 * activity. onCreate prepares the image loader and a handler that passes request errors to
 * SgameHandler. onCreateView inflates the layout and keeps the views, and onResume then calls
 * UpdateView to fill them. UpdateView reads Connection.getCurrentUser() and, while bit 8 of the
 * user's field mask is clear, asks the platform API for basic info to fetch the avatar. The views
 * must be bound in onCreateView before UpdateView runs, because it writes to them without null
 * checks.
 */
package com.welvinor.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvinor.network.Credentials;
import com.welvinor.network.RequestResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.network.SgameJsonHttpResponseHandler;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.User;
import com.welvinor.util.ImageLoader;
import com.welvinor.util.Utils;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ProfileView extends Fragment implements View.OnClickListener
{
	Activity mContextRef;
	SgameJsonHttpResponseHandler mRequestHandler;
	Handler mHandler;
	ViewGroup mFrame;
	ImageLoader mImageLoader;
	User mUser;
	ImageView ivAvatar;
	TextView txtUserName,txtDisplayName;
	TextView txtCash,txtSlogan;
	TextView txtMobile,txtEmail,txtIdCard;
	static String TAG = "ProfileView";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContextRef = getActivity();
		mImageLoader = new ImageLoader(mContextRef);
		// Built in onCreate on the main thread so that network callbacks reach the UI thread; each
		// message uses what -1, the error code in arg1 and the message text in obj.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				SgameHandler.handleMessage(getActivity(), msg);
			}
		};
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mFrame  = (ViewGroup)inflater.inflate(R.layout.sgame_profile, container,false);
		ivAvatar = (ImageView)mFrame.findViewById(R.id.ivAvatar);
		txtSlogan = (TextView)mFrame.findViewById(R.id.tvStatus);
		txtUserName = (TextView)mFrame.findViewById(R.id.tvUserName);
		txtDisplayName = (TextView)mFrame.findViewById(R.id.tvDisplayName);
		txtCash = (TextView)mFrame.findViewById(R.id.tvProfileCash);
		txtMobile = (TextView)mFrame.findViewById(R.id.tvProfileMobile);
		txtEmail = (TextView)mFrame.findViewById(R.id.tvProfileEmail);
		txtIdCard = (TextView)mFrame.findViewById(R.id.tvProfileIdCard);

		Button btnAddCard = (Button)mFrame.findViewById(R.id.btnProfileAddCard);
		btnAddCard.setOnClickListener(this);
		Button btnEmail = (Button)mFrame.findViewById(R.id.btnProfileEmail);
		btnEmail.setOnClickListener(this);
		Button btnCash = (Button)mFrame.findViewById(R.id.btnProfileCash);
		btnCash.setOnClickListener(this);
		Button btnMobile = (Button)mFrame.findViewById(R.id.btnProfileMobile);
		btnMobile.setOnClickListener(this);
		Button btnIdCard = (Button)mFrame.findViewById(R.id.btnProfileIdCard);
		btnIdCard.setOnClickListener(this);
		Button btnLogout = (Button)mFrame.findViewById(R.id.btnProfileLogout);
		btnLogout.setOnClickListener(this);
		Button btnAccountLink = (Button)mFrame.findViewById(R.id.btnAccountLink);
		btnAccountLink.setOnClickListener(this);
		Button btnChangePass = (Button)mFrame.findViewById(R.id.btnProfileChangePass);
		btnChangePass.setOnClickListener(this);
		return mFrame;
	}
	void UpdateView()
	{
		// Re-read on every call, so the async callback below writes to whichever User was current
		// when it finished.
		mUser = Connection.getCurrentUser();
		if(mUser!= null)
		{
			txtUserName.setText(mUser.username);
			txtDisplayName.setText(mUser.displayname);
			if(!Utils.isEmpty(mUser.avatar))
			{
				mImageLoader.DisplayImage(mUser.avatar, ivAvatar);
			}else{
				ivAvatar.setImageResource(R.drawable.sgame_avatar_default);
			}
			// Phone, email and id card are shown as stored; cash is shown only when mask bit 2 is
			// set, as cash/100 with integer division, so 250 shows "2 xu".
			txtMobile.setText(mUser.phone);
			txtEmail.setText(mUser.email);
			txtIdCard.setText(mUser.idcard);
			// field mask bit 2: cash is known
			if((mUser.getFieldMask() & 2)!= 0)
				txtCash.setText(Integer.toString(mUser.cash/100) + " xu");
			else
				txtCash.setText("");
			
			// On a success code the avatar comes from basic_info and 8 is recorded with
			// setFieldMask, which the check below reads before requesting again; other codes and
			// transport failures go to mHandler as what -1 messages.
			SgameJsonHttpResponseHandler handler = new SgameJsonHttpResponseHandler() {
				@Override
				public void onSuccess(RequestResult result, String responseString) {
					if(result.code == ErrorMap.SUCCESS.getCode())
					{
						JSONObject basic_info = result.values.optJSONObject("basic_info");
						if(basic_info != null)
						{
							mUser.avatar = basic_info.optString("avatar");
							mUser.setFieldMask(8);
							if(!Utils.isEmpty(mUser.avatar))
							{
								mImageLoader.DisplayImage(mUser.avatar, ivAvatar);
							}
						}
					}
					else
					{
						mHandler.sendMessage(mHandler.obtainMessage(-1, result.code, 0,result.message));					
					}
				}

				@Override
				public void onFailure(com.welvinor.slauncher.android.lang.Error error, String content,String path) {
					mHandler.sendMessage(mHandler.obtainMessage(-1, error.getCode(), 0,error.toString()));
				}				
			};
			
			// field mask bit 8: avatar already loaded
			if((mUser.getFieldMask()& 8) == 0)
			{
				Connection.getPlatformApi().getUser(mUser.uid, null, handler,true);				
			}
			
		}
		
		// The link button is shown only for credentials whose userType matches ACCOUNT_DEVICEID
		// ignoring case, and hidden when there are no credentials; it is found through the
		// activity because the fragment view is attached by now.
		Credentials info = Connection.getCredentials();
		Button btnAccountLink = (Button)mContextRef.findViewById(R.id.btnAccountLink);
		if(info != null && Connection.ACCOUNT_DEVICEID.equalsIgnoreCase(info.userType))
		{
			btnAccountLink.setVisibility(View.VISIBLE);
		}else{
			btnAccountLink.setVisibility(View.GONE);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		UpdateView();		
	}
	/**
	 * Maps each button to a side-menu id; mobile, email and id card share the account menu. The
	 * account-link button instead opens registration with request code 1000 and returns, and
	 * unknown ids return without navigating. The cast requires the main activity to be a
	 * SgameHomeActivity.
	 */
	public void onClick(View v)
	{
		int viewId = v.getId();
		int menuId = -1;
		if(viewId == R.id.btnProfileAddCard)
			menuId = R.id.sgame_menu_paycards;
		else if(viewId == R.id.btnProfileCash)
			menuId = R.id.sgame_menu_addcoins;
		else if(viewId == R.id.btnProfileMobile||viewId == R.id.btnProfileEmail||viewId==R.id.btnProfileIdCard)
			menuId = R.id.sgame_menu_account;
		else if(viewId == R.id.btnProfileLogout)
			menuId = R.id.sgame_menu_logout;
		else if(viewId == R.id.btnProfileChangePass)
			menuId = R.id.sgame_menu_change_password;
		else if(viewId == R.id.btnAccountLink){
			Intent intent = new Intent(mContextRef,SgameRegisterActivity.class);
			startActivityForResult(intent,1000);
			return;
		}else{
		return;
		}
		((SgameHomeActivity)Sgame.getMainActivity()).onSideNavigationItemClick(menuId, "");
	}
	/**
	 * Refreshes the profile only for request code 0; other results are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode==0)
		{
			UpdateView();
		}
	}
}
