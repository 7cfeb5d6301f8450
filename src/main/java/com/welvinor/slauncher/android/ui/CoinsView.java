/*
 * Fragment that adds coins from the user's wallet to a chosen server of the current game through
 * Connection.AddCoinToGame. It shows the balance as stored cash divided by 100. It fills a server
 * spinner from Game.curGame.servers, fetching that list first when it is missing. Every network
 * callback reports through a static Handler: what R.id.tvYourCash updates the balance, what
 * R.id.spCoinGameServer rebuilds the spinner, and any other value goes to SgameHandler.
 * onActivityResult with request code 0 reloads both the wallet and the server list.
 */
package com.welvinor.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welvinor.network.PairValue;
import com.welvinor.network.RequestResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.AppData;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.network.PaymentApi;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.User;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class CoinsView extends Fragment implements View.OnClickListener {
	TextView tvYourCash;
	EditText txtAmount;
	Button btnAddCoin;
	Spinner spServers;
	SpinnerAdapter mAdapter;
	/**
	 * Starts as an empty array so the spinner adapter has data before any server list arrives.
	 */
	String[] mServers = new String[0];
	
	
	PaymentApi mPaymentApi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		mPaymentApi = Connection.getPaymentApi();
		
		// Static and replaced on each onCreate, so callbacks reach the latest instance; the
		// message what selects the action.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {				
				if (msg.what == R.id.tvYourCash) {					
					User user = Connection.getCurrentUser();	        	
		        	// Stores the raw cash on the user and shows it divided by 100, so 25000 is
		        	// displayed as 250.
		        	user.setCash(msg.arg1);
		        	tvYourCash.setText(Integer.toString(user.cash / 100));
				}else if (msg.what == R.id.spCoinGameServer) {
					UpdateServerList();
				}else {
					SgameHandler.handleMessage(getActivity(), msg);
				}
			}
		};		
		// Wallet callback shared by onCreateView and onActivityResult. Errors post what -1 with
		// the error text, and successes post the parsed cash.
		mApiHandler = new Connection.IRequestHandler() {
			
			@Override
			public final void onError(Error error, String response) {
				if (error != null){
					mHandler.sendMessage(mHandler.obtainMessage(-1, error.toString()));
				}
				
			}
			
			@Override
			public final void onComplete(RequestResult result) {
				// If cash is missing or not numeric, parseInt throws and the catch drops it,
				// leaving the shown balance unchanged.
				String scash = result.values.optString("cash");
				if (scash != null) {
					try{
						int cash = Integer.parseInt(scash);
						mHandler.sendMessage(mHandler.obtainMessage(R.id.tvYourCash, cash, 0));
					}catch(Exception ex) {						
					}
				}				
			}
		};
		
        
	}
	static Handler mHandler;
	Connection.IRequestHandler mApiHandler;
		
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup layout = 
        		(ViewGroup) inflater.inflate(R.layout.sgame_coins,
                                    container, false);
        tvYourCash = (TextView)layout.findViewById(R.id.tvYourCash);
        txtAmount = (EditText)layout.findViewById(R.id.txtAmount);
        btnAddCoin = (Button)layout.findViewById(R.id.btn_addcoin);
        btnAddCoin.setOnClickListener(this);
        spServers = (Spinner)layout.findViewById(R.id.spCoinGameServer);
        TextView tvGameName = (TextView)layout.findViewById(R.id.tvCoinGameName); 
        if (Game.curGame != null) {
        	tvGameName.setText(Game.curGame.name);
        	// A cached server list is used directly. Otherwise the list is fetched, cached on the
        	// game, and the spinner rebuild is posted through the handler so it runs on the
        	// handler's thread.
        	if (Game.curGame.servers != null) {
        		UpdateServerList();
        	}else{
        		Connection.GetGameServerList(Game.curGame.gameid, new Connection.OnGetServerListComplete() {
					
					@Override
					public void onSuccess(ArrayList<PairValue> servers) {
						Game.curGame.servers = servers;
						mHandler.sendMessage(mHandler.obtainMessage(R.id.spCoinGameServer, 0,0));																		
					}
					
					@Override
					public void onError(Error error) {
												
					}
				});
        	}
        }else {
        	tvGameName.setText("");
        }
        User user = Connection.getCurrentUser();
        tvYourCash.setText("");
        if (user != null) {
        	// wallet not loaded yet
        	if ((user.getFieldMask() & 2) == 0) {
        		// The balance text stays empty until mApiHandler posts the fetched cash.
        		Connection.GetCurrentUserWallet(mApiHandler, false);
        	}else {
        		tvYourCash.setText(Integer.toString(user.cash / 100));
        	}        	
        }
        
       
		return layout;
    }
    
    /**
     * Rebuilds the spinner from Game.curGame.servers and preselects the entry whose numeric value
     * equals the app's server id. With no game or no list, mServers keeps its previous contents.
     */
    void UpdateServerList() {
    	int serverCount = 0;
    	int pos = 0;
    	AppData app = Connection.getAppData();
    	if (Game.curGame != null && Game.curGame.servers != null) {
    		serverCount = Game.curGame.servers.size();
    		mServers = new String[serverCount];
    		
    		for (int i = 0;i < serverCount; ++i) {
    			PairValue item = Game.curGame.servers.get(i);
    			mServers[i] = item.name; 
    			int serverId = 0;
    			try {
    				serverId = Integer.parseInt(item.value.toString());
    			} catch (NumberFormatException ex) {
    				// non-numeric ids count as 0
    			}
    			// If several entries match, the last matching index is the one selected.
    			if (serverId == app.mServerId) {
    				pos = i;
    			}
    		}
    	}
    	mAdapter = new SpinnerAdapter(getActivity(), R.layout.sgame_spinner_item, mServers, null);
    	spServers.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// No call is made for position 0 because a new adapter already shows its first item, so
		// "no match" and "match at index 0" look the same.
		if (pos > 0) {
			spServers.setSelection(pos);
		}
    }
    
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is handled; it reloads the wallet and refetches the server list, and
		// any other code is ignored.
		switch (requestCode) {
		case 0:
			Connection.GetCurrentUserWallet(mApiHandler, false);
			if (Game.curGame != null) {
        		Connection.GetGameServerList(Game.curGame.gameid, new Connection.OnGetServerListComplete() {
					
					@Override
					public void onSuccess(ArrayList<PairValue> servers) {
						Game.curGame.servers = servers;
						mHandler.sendMessage(mHandler.obtainMessage(R.id.spCoinGameServer, 0,0));																		
					}
					
					@Override
					public void onError(Error error) {
												
					}
				});
        	}
			break;
		}		
	}
    
    

	@Override
	public void onClick(View v) {		
		int amount = 0;
		int serverid = 0;
		// If the amount does not parse, its exception message is shown, amount stays 0, and the
		// invalid-amount toast follows. If the server id fails instead, only its message is shown
		// and nothing is sent.
		try {
			amount = Integer.parseInt(txtAmount.getText().toString());
			
			int index = spServers.getSelectedItemPosition();
			// With no selected position or no current game, a long toast is shown and the click
			// ends without a request.
			if (index < 0 || Game.curGame == null) {
				Toast.makeText(getActivity(), "Không tìm thấy thông tin server.Hãy vào trang https://pay.coins.example/topcoin để chuyển xu", Toast.LENGTH_LONG).show();
				return;
			}
			PairValue item = Game.curGame.servers.get(index);
			serverid = Integer.parseInt(item.value);
		}catch (Exception ex)
		{
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
			if (amount > 0)
				return;
		}
		
		if (amount <= 0) {			
			Toast.makeText(getActivity(), getActivity().getText(R.string.sgame_invalid_amount), Toast.LENGTH_LONG).show();
		}else{
			User user = Connection.getCurrentUser();
			int cash = user.cash / 100;
			// Amounts below 100 are refused only when the balance covers them. With user.cash
			// 50000 (500 shown), an amount of 50 gives the minimum toast. With user.cash 3000 (30
			// shown), an amount of 50 is sent to the server.
			if (amount < 100 && (cash >= amount)) {				
				Toast.makeText(getActivity(), getActivity().getText(R.string.sgame_addcoin_minimum), Toast.LENGTH_LONG).show();
			}else {
				Connection.AddCoinToGame(amount, Game.curGame.gameid, serverid, new Connection.IRequestHandler() {
					
					@Override
					public final void onError(Error error, String response) {
						if (error != null) {
							mHandler.sendMessage(mHandler.obtainMessage(-1, error.getDescription()));
						}
					}
					
					@Override
					public final void onComplete(RequestResult result) {
						// On success the handler shows the success string. If act.isShowDialog()
						// is true, the home activity also finishes, with the server code as its
						// result code and the message as the "message" extra.
						if (result.code == ErrorMap.SUCCESS.getCode()) {							
							mHandler.sendMessage(mHandler.obtainMessage(-2, R.string.sgame_addcoin_success, 0, 0));
							SgameHomeActivity act = (SgameHomeActivity) getActivity();
			        		if (act != null && act.isShowDialog()){
			        			Intent data = new Intent();
			        			data.putExtra("message", result.message);
			        			act.setResult(result.code, data);
			        			act.finish();
			        		}
						}else{
							mHandler.sendMessage(mHandler.obtainMessage(-1, result.code, 0, result.message));							
						}						
						// Both branches refresh the balance when the reply carries cash; with a
						// null default, a missing cash field leaves the balance untouched.
						String scash = result.values.optString("cash", null);
						if (scash != null) {
							int cash = Integer.parseInt(scash);
							mHandler.sendMessage(mHandler.obtainMessage(R.id.tvYourCash, cash, 0));
						}						
					}
				}, false);
			}
		}
	}
}
