/*
 * Lets the user top up with a prepaid card: they pick a card type and enter a serial and PIN, and
 * onClick sends these with Connection.AddCardTicket. Server answers come to mRequestHandler, which
 * posts messages to the static mHandler; it passes every message to SgameHandler and hides the
 * wait screen. An optional "extraParams" argument, written as query-style pairs, shows an extra
 * info line and forwards its "extra" value with the ticket.
 */
package com.welvinor.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvinor.network.RequestResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.User;

public class PayCardView extends Fragment implements View.OnClickListener  {
	
	private final String TAG = "PayCard";
	
	EditText txtAccount;
	EditText txtSerial;
	EditText txtPincode;
	Button btnAddCard;
	Spinner spCards;
	String strCardType;
	
	/**
	 * Spinner labels; onClick maps VINAPHONE, MOBIPHONE and ZING to server codes and lowercases
	 * the rest, so VIETTEL is sent as "viettel".
	 */
	private String[] payCard = { "VIETTEL", "VINAPHONE", "MOBIPHONE", "ONCASH", "ZING"};
	
	TextView extraPayText;
	/**
	 * Set only from the "extra" pair of extraParams and passed as it is to AddCardTicket, null
	 * when absent.
	 */
	String extraInfo;
	
	/**
	 * Static, so each onCreate replaces it and every instance posts to the latest one.
	 */
	static Handler mHandler;	
	
	@SuppressLint("HandlerLeak") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mHandler = new Handler()
		{
			@Override
		    public void handleMessage(Message msg)
			{
				SgameHandler.handleMessage(getActivity(), msg);
				
				// Every message, success or error, hides the wait screen that onClick showed.
				setWaitScreen(false);
				
			}
		};
		
		mRequestHandler = new Connection.IRequestHandler() {
			
			@Override
			public void onError(com.welvinor.slauncher.android.lang.Error error,
					String raw) {
				// Errors are posted with what -3 and error.toString(), unlike the non-success
				// result below, which uses what -1 and the server message.
				mHandler.sendMessage(mHandler.obtainMessage(-3,error.getCode(),0,error.toString()));
				
			}
			
			@Override
			public void onComplete(final RequestResult result) {
				String msg = "";
			   	if (result.code == ErrorMap.SUCCESS.getCode()) {
    	        		
			   		int amount = result.values.optInt("amount");
		        	// When amount is 0 or absent, or the fragment is no longer attached, an empty
		        	// message is still posted, so the wait screen clears.
		        	if ( amount > 0 && isAdded() ){ /** update money */
		        		msg = getString(R.string.sgame_addcard_success,Integer.toString(amount));
		        	}
			   		mHandler.sendMessage(mHandler.obtainMessage(-3,result.code,0,msg));
			   		
			   		// Assumes the host is SgameHomeActivity. In dialog mode it returns result.code
			   		// and the server message under "message" two seconds later, so the message
			   		// shows first.
			   		final SgameHomeActivity activity = (SgameHomeActivity)getActivity();
			   		if ( activity != null && activity.isShowDialog() ){
			   			mHandler.postDelayed(new Runnable() {
							public void run() {
					   			Intent i = new Intent();
					   			i.putExtra("message", result.message);
					   			activity.setResult(result.code,i);
					   			activity.finish();
							}
						}, 2000);
			   		}
			   		
		        } else {
		        	// On a server error the host activity stays open, so the user can retry.
		        	mHandler.sendMessage(mHandler.obtainMessage(-1,result.code,0,result.message));
		        }
			   	
			}
		};
	}
	
	Connection.IRequestHandler mRequestHandler;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		ViewGroup frame = (ViewGroup) inflater.inflate(R.layout.sgame_paycard,container, false);
		
		txtAccount = (EditText) frame.findViewById(R.id.txtAccount);
		txtSerial = (EditText) frame.findViewById(R.id.txtSerial);
		txtPincode = (EditText) frame.findViewById(R.id.txtPincode);
		btnAddCard = (Button) frame.findViewById(R.id.btnAddCard);
		spCards = (Spinner) frame.findViewById(R.id.spCards);
		spCards.setAdapter(new SpinnerAdapter(getActivity(), R.layout.sgame_spinner_item, payCard, null));

		// The account field is only prefilled; onClick sends the current user's username, not the
		// field's text.
		User user = Connection.getCurrentUser();
        if (user != null) {
        	txtAccount.setText(user.username);
        }
		
		btnAddCard.setOnClickListener(this);
		
		Bundle bundle =  getArguments();
		if (bundle != null) {
			String extraParams =  bundle.getString("extraParams");
			if (extraParams != null) {
        		String payName = null;
	        	String payPrice = null;
	        	// For example "name=Gem&price=100&extra=x" sets all three values; a pair with no
	        	// '=' or an empty value is skipped, a later duplicate wins, and text after a
	        	// second '=' is dropped.
	        	String[] pairs = extraParams.split("&");
	        	if (pairs.length > 0){
	        		for (int i = 0; i < pairs.length; i++) {
						String[] pair = pairs[i].split("=");
						if (pair.length > 1){
							if (pair[0].equals("name")) {
								payName = pair[1];
							}else if (pair[0].equals("price")) {
								payPrice = pair[1];
							}else if (pair[0].equals("extra")) {
								extraInfo= pair[1];
							}
						}

					}
	        	}
	        	// The extra line appears only when name, price and extra are all given.
	        	if (payName!= null && payPrice!= null && extraInfo!= null) {
	        		extraPayText = (TextView) frame.findViewById(R.id.extraPayText);
	      	      	extraPayText.setText(getString(R.string.text_paycard_extra,payName,payPrice));
	      	      	extraPayText.setVisibility(View.VISIBLE);
				}
        		
        	}
		}
		
		// Hides the keyboard as a field loses focus, so it does not cover the form.
		txtSerial.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
				{
					hideSoftKeyboard(getActivity(),v);
				}
			}
		});
		txtPincode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
				{
					hideSoftKeyboard(getActivity(),v);
				}
			}
		});

		return frame;
	}
	
	void setWaitScreen(boolean set) {
    	View root = getView();
    	// No view once the user has left the screen.
    	if ( root == null )
    		return;
		View view = root.findViewById(R.id.card_pay_wait);
		if ( view != null )
			view.setVisibility(set ? View.VISIBLE : View.GONE);
    }
	
	
	@Override
	public void onClick(View v) {
		String account = null;
		User user = Connection.getCurrentUser();
        if (user != null) {
        	account  = user.username;
        }
        
        String pincode = txtPincode.getText().toString();
        // Serial and PIN are trimmed but not checked for being empty before sending.
        pincode = pincode.trim();
        
        String serial = txtSerial.getText().toString();
        serial = serial.trim() ;
        
        Object selected = spCards.getSelectedItem();
        // With nothing selected, no request is sent and the wait screen stays hidden.
        if (selected != null) 
        {
        	String itemValue = selected.toString();
        	if (itemValue.equals("VINAPHONE") )
        		strCardType = "vnp";
        	else if (selected.equals("MOBIPHONE") )
        		strCardType = "vms";
        	else if (selected.equals("ZING") )
        		strCardType = "vinagame";
        	else
        		strCardType = itemValue.toLowerCase();
        	
        	setWaitScreen(true);
        	Connection.AddCardTicket(account,pincode,serial,strCardType, null,extraInfo,mRequestHandler,false);
        }

		
	}
	
	/**
	 * Hides the soft keyboard for the window that holds the view; context must be non-null.
	 */
	public static void hideSoftKeyboard(Context context,View view) {
	    InputMethodManager inputMethodManager = (InputMethodManager)  context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	
}
