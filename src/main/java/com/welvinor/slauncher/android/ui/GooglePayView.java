/*
 * Sells in-app products through Google Play billing from a spinner of products parsed out of
 * string resources. onCreate builds the billing helper with a public key decrypted from a
 * resource, sets it up, and queries the inventory; owned products and newly bought ones go into a
 * concurrent queue. A worker thread runs onConsumeProducts, which takes one purchase at a time,
 * checks its signature locally and sends it to the payment server. The server's answer arrives in
 * ConsumeRequestHandler, which posts messages to mHandler; a MSG_GOOGLE_CONSUME message makes the
 * handler consume the purchase on Google Play. The shared flag mConsumeHasBeenCalled keeps one
 * purchase in flight, and every ending path clears it.
 */
package com.welvinor.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.welvinor.MLog;
import com.welvinor.googlepay.IabHelper;
import com.welvinor.googlepay.IabResult;
import com.welvinor.googlepay.Inventory;
import com.welvinor.googlepay.ProductItem;
import com.welvinor.googlepay.Purchase;
import com.welvinor.googlepay.Security;
import com.welvinor.network.RequestResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.User;
import com.welvinor.util.CryptoAES;
import com.welvinor.util.StringEncrypt;
import com.welvinor.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("HandlerLeak")
public class GooglePayView extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener{
	static final String TAG="GooglePayView";
	
	ProductAdapter mAdapter;
	// Handler
	Handler mHandler;
	
	//Button
	Button mBtnBuy;
	Button btnSgameClose;
	
	//ListView
	Spinner mListView;
	
	// Google play
	IabHelper mHelper;
	
	ArrayList<ProductItem> mProducts;
	
	/**
	 * Filled by the billing listeners and drained by the worker thread started from them, hence a
	 * concurrent queue.
	 */
	Queue<Purchase> mQueuePurchase;
	
	/**
	 * Set once in onCreate and used both to build the helper and to check each purchase signature
	 * in verifyDeveloperPayload.
	 */
	String base64EncodedPublicKey = null;
	

	
	/**
	 * Maps a SKU to its display name, read from sgame_list_products; static, so every instance
	 * shares it and each onCreate re-puts the same keys. When it is empty, messages show the raw
	 * SKU instead.
	 */
	static private Map<String,String> productsList = new HashMap<String,String>();
	
    static final int MSG_GOOGLE_CONSUME = 10000;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Every message goes to SgameHandler first. MSG_GOOGLE_CONSUME also consumes the Purchase
		// in msg.obj while the helper is set, so consumption only ever starts from here, after the
		// server check.
		mHandler = new Handler()
		{
			@Override
		    public void handleMessage(Message msg)
			{
				SgameHandler.handleMessage(getActivity(), msg);
				if (msg.what == MSG_GOOGLE_CONSUME && mHelper != null)
        		{
        			mHelper.consumeAsync((Purchase) msg.obj, mConsumeFinishedListener);
        		}
			}
		};
		mQueuePurchase = new ConcurrentLinkedQueue<Purchase>();
		mAdapter = new ProductAdapter(getActivity(),Connection.getInstance(), mHandler );
		
		// Images are matched to products by position, so the description resource can list at most
		// these five products.
		int[] products_img = new int[] { R.drawable.sgame_product_1gold,
										 R.drawable.sgame_product_5gold,
										 R.drawable.sgame_product_10gold,
										 R.drawable.sgame_product_50gold,
										 R.drawable.sgame_product_100gold};
		
		// The limit of 5 keeps any sixth ';' inside the fifth part, so parts never outgrows
		// products_img.
		String parts[] = getString(R.string.sgame_products_desc).split(";", 5);
		
		for ( int i = 0; i< parts.length; i++){
			ProductItem product = new ProductItem();
			
			// Each entry is "id,name,desc[,...]"; an entry with fewer than three comma fields
			// throws here, and the limit of 4 leaves extra commas in the unused fourth field.
			String info[] = parts[i].split(",",4);
			product.productId = info[0];
			product.productName = info[1];
			product.productDesc = info[2];
			product.productImg = products_img[i];
			
			mAdapter.add(product);
		}
		// The key is kept encrypted in a resource and decrypted with CryptoAES, which is
		// initialised with another resource string.
		CryptoAES crypto = new CryptoAES();
		crypto.Init(getActivity(), getString(R.string.sgame_facebook_simple_key), null);
		String keyData = getString(R.string.sgame_appdata);
		base64EncodedPublicKey = crypto.DecryptBase64(keyData);
        
		mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

		MLog.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				MLog.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Khởi tạo in-app billing lỗi!\n" +result);
					return;
				}
				// onDestroy nulls mHelper, so a setup result that arrives after the fragment is
				// gone skips the query.
				if (null != mHelper) {
					MLog.d(TAG, "Setup successful. Querying inventory.");
					mHelper.queryInventoryAsync(false,mGotInventoryListener);
				}
			}
		});
        
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {
				try{
					MLog.d(TAG, "Query inventory finished.");

					if (mHelper == null)
						return;

					// Is it a failure?
					if (result.isFailure()) {
						complain("Không thể truy vấn thông tin In-app billing\n"+ result);
						return;
					}

					MLog.d(TAG, "Query inventory was successful.");
				
					/*
					 * Queue every owned product; each one is verified
					 * before being consumed.
					 */
					
					int n = mAdapter.getCount();
					for ( int i = 0; i< n; i++){
						ProductItem item = mAdapter.getItem(i);
						// Only SKUs listed in the adapter are looked up; owned purchases of other
						// SKUs are left untouched.
						Purchase purchase = inventory.getPurchase(item.productId);
						if ( purchase != null ) {
							mQueuePurchase.add(purchase);
						}
					}
					// Verified on a worker thread, so its waits don't block the screen.
					new Thread(mConsumeProducts).start();
				}catch (Exception e) {
					MLog.d(TAG, e.getMessage());
				}
				
			}
		};
        
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result,
					Purchase purchase) {
				try{
					MLog.d(TAG, "Purchase finished");
					MLog.d(TAG, result + ", purchase: " + purchase);
					// Hide the progress dialog
					setWaitScreen(false);
					// The buy button is re-enabled whatever the outcome, while the close button is
					// re-enabled only inside the branches below.
					mBtnBuy.setEnabled(true);

					if (mHelper == null)
						return;

					if (result.isFailure()) {
						btnSgameClose.setEnabled(true);
						complain("Lỗi giao dịch!\n" + result);
						return;
					} else {
						mQueuePurchase.add(purchase);
						// A new thread is started per purchase; because onConsumeProducts is
						// synchronized, a second thread waits for the first and then drains
						// whatever is still queued.
						new Thread(mConsumeProducts).start();
						MLog.d(TAG, "Purchase successful.");
						if ( ! btnSgameClose.isEnabled() ) 
							btnSgameClose.setEnabled(true);
					}
					
				}catch (Exception e) {
					MLog.d(TAG, e.getMessage());
				}
			}
		};
        
		// Runs after the consumeAsync call made from mHandler; either outcome hides the wait
		// screen and clears the flag, so the next queued purchase can start.
		mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				try {

					MLog.d(TAG, "Consumption finished. Purchase: " + purchase
							+ ", result: " + result);
					if (mHelper != null && result != null) {
						if (result.isSuccess()) {
							if (!productsList.isEmpty()){
								alert("Đổi thành công " + productsList.get(purchase.getSku()));
							}else{
								alert("Đổi thành công!\n mã sản phẩm: " + purchase.getSku());
							}
						} else {
							complain("Lỗi giao dịch!\n" + result);
						}
						MLog.d(TAG, "End consumption flow.");
						
						setWaitScreen(false);
						// Clearing the flag lets onConsumeProducts start the next queued purchase.
						mConsumeHasBeenCalled.set(false);
						if ( ! btnSgameClose.isEnabled() ) 
							btnSgameClose.setEnabled(true);
					} else {
						setWaitScreen(false);
						mConsumeHasBeenCalled.set(false);
					}
				} catch (Exception e) {
					MLog.d(TAG, e.getMessage());
				}
			}
		};
		
		String productNames = getActivity().getString(R.string.sgame_list_products);
		if (productNames != null) {
            // Each entry is "sku:name"; for example "g1:1 Gold;g5:5 Gold" gives {g1=1 Gold, g5=5
            // Gold}, and an entry without ':' throws.
            String entries[] = productNames.split(";");
            for (int i = 0; i < entries.length; i++) {
                String[] productDetail = entries[i].split(":");
                productsList.put(productDetail[0], productDetail[1]);
            }
        }
	}
	
	/**
	 * True from the moment a purchase is taken off the queue until its verification or consumption
	 * ends with success, error or exception.
	 */
	private AtomicBoolean mConsumeHasBeenCalled = new AtomicBoolean();
	
	private final Runnable mConsumeProducts = new Runnable() {
		public void run() {
			onConsumeProducts();
		}
	};
	
	// Verifies queued purchases one at a time; gives up after about 30 seconds without a new one
	// starting. Runs off the UI thread, one run at a time.
	synchronized void onConsumeProducts(){
		
        // Counts one-second ticks since the last purchase started; it resets on each new start.
        int waitCount = 0;
    	// Cleared first so the first queued purchase starts at once even if an earlier run left
    	// the flag set.
    	mConsumeHasBeenCalled.set(false);
        // The loop ends as soon as the queue is empty, so with one purchase the thread takes it,
        // sleeps once and returns while the server request is still pending.
        while ( mQueuePurchase.size() > 0 ){
        	
        	if ( !mConsumeHasBeenCalled.get() ){
        		waitCount = 0;
        		mConsumeHasBeenCalled.set(true);
        		Purchase purchase = mQueuePurchase.remove();
	            ConsumeRequestHandler handler = new ConsumeRequestHandler(purchase);
	            // The ConsumeRequestHandler gets the server answer; if the local signature check
	            // fails, no request is sent and the purchase is dropped from the queue.
	            verifyDeveloperPayload(purchase,handler);
        	}
        	
        	try {
				Thread.sleep(1000);
    			// After 31 ticks with the flag still set, the loop gives up and leaves the rest
    			// queued for the next thread.
    			if ( ++waitCount > 30 )
    				break;
			} catch (InterruptedException e) {
			}
        }
		
	}

	// User clicked the buy button
	void onBuyProduct( ProductItem product ) {

		// We will be notified of completion via mPurchaseFinishedListener
		User user = Connection.getCurrentUser();
		// The tick has minute resolution, so two buys of one product by one user in the same
		// minute produce the same payload.
		String tick = Utils.dateFormat(new Date(),"yyMMddHHmm");
		
		String hashInput = String.format("%d%s%s", user.uid,product.productId,tick);
		String payload = StringEncrypt.md5Encode(hashInput);
		
		// The payload becomes "<uid>-<tick>-<md5>", where the md5 is taken over uid, product id
		// and tick joined without separators; for uid 42 and product p1 the hash input is "42p1"
		// followed by the tick.
		payload = Integer.toString(user.uid) + "-" +tick+"-"+payload;

		setWaitScreen(true);
		mBtnBuy.setEnabled(false);
		// The result comes back through onActivityResult with request code 1100, which hands it to
		// the helper, and the helper then calls mPurchaseFinishedListener.
		mHelper.launchPurchaseFlow(getActivity(), product.productId, 1100,
				mPurchaseFinishedListener, payload);
		try {
			// btnSgameClose comes from the host activity's layout and may be null; the catch keeps
			// the purchase flow running.
			btnSgameClose.setEnabled(false);
		} catch(Exception e){
			MLog.d(TAG, e.getMessage());
		}

	}
	 
	 IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	
	 IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
	    
     IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
	    
	    /**
	     * Does nothing without the fragment's view: getView() is null before onCreateView and
	     * after the view is destroyed.
	     */
	    void setWaitScreen(boolean set) {
	    	View root = getView();
	    	if (root == null)
	    		return;
			View view = root.findViewById(R.id.google_pay_wait);
			view.setVisibility(set ? View.VISIBLE : View.GONE);
	    }

	    void complain(String message) {
	    	MLog.e(TAG, "Error: " + message);
	        alert(message);
	    }

	    void alert(String message) {
	        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
	        bld.setMessage(message);
	        // A null listener means OK just dismisses the dialog.
	        bld.setNeutralButton("OK", null);
	        MLog.d(TAG, "Showing alert dialog: " + message);
	        bld.create().show();
	    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		
		
		ViewGroup frame = (ViewGroup) inflater.inflate(R.layout.sgame_google_pay,container, false);
		mListView = (Spinner) frame.findViewById(R.id.list_iab_products);
		mListView.setAdapter(mAdapter);

		mBtnBuy = (Button) frame.findViewById(R.id.btnBuy);
		mBtnBuy.setOnClickListener(this);
		
		// The "back to game" button of the home screen's title bar.
		btnSgameClose = (Button) getActivity().findViewById(R.id.sgame_menu_backtogame);

		return frame;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds the billing service.
		if (mHelper != null)
			mHelper.dispose();
		// Nulling the helper makes the pending listeners, which check mHelper, stop early.
		mHelper = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
		
		// The spinner's selected position indexes straight into the adapter.
		int i = mListView.getSelectedItemPosition();
		ProductItem item = mAdapter.getItem(i);
		onBuyProduct(item);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MLog.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
	    if (mHelper != null) {

	        // Pass on the activity result to the helper for handling
	        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
	            // not handled, so handle it ourselves (here's where you'd
	            // perform any handling of activity results not related to in-app
	            // billing...
	            super.onActivityResult(requestCode, resultCode, data);
	        }
	        else {
	            MLog.d(TAG, "onActivityResult handled by IABUtil.");
	        }
	    }
	}
	
	/**
	 * Sends the Base64 of the purchase's original JSON as "purchase" and its signature as "sign";
	 * with a null purchase, an empty Bundle is sent without any check.
	 */
	void verifyDeveloperPayload(Purchase purchase, Connection.IRequestHandler handler) {
	    
		Bundle values = new Bundle();
		
		if ( purchase != null ) {
	
			String orgData = purchase.getOriginalJson(); 
			byte[] bytes = orgData.getBytes();
	        String base64Data = Base64.encodeToString(bytes,Base64.DEFAULT);
	        values.putString("purchase", base64Data);
	        
	        String signature = purchase.getSignature();
	        values.putString("sign", signature);
	        
	        if (!Security.verifyPurchase(base64EncodedPublicKey, orgData, signature)) {
	        	MLog.d(TAG, "Purchase signature verification failed: " + purchase.getSku());
	        	// The failure is reported with what -1, and since no request is sent, the flag is
	        	// cleared here so the worker can move on.
	        	mHandler.sendMessage(mHandler.obtainMessage(-1,ErrorMap.EXCEPTION.getCode(),0,"Lỗi giao dịch!"));
	        	mConsumeHasBeenCalled.set(false);
	        	return;
	        }
		}
        
        Connection.SendPaymentRequest(null, "Purchase", values,
                handler, false);
    }
	
	/**
	 * Ties the payment server's answer to the purchase it was sent for, so the right purchase is
	 * consumed.
	 */
	public class ConsumeRequestHandler implements Connection.IRequestHandler {

		Purchase mPurchase;

		public ConsumeRequestHandler(Purchase purchase) {
			mPurchase = purchase;
		}

		@Override
		public void onError(com.welvinor.slauncher.android.lang.Error error,
				String raw) {
			mHandler.sendMessage(mHandler.obtainMessage(-1,error.getCode(),0,error.getDescription()));
			MLog.d(TAG, String.format("verifyPayload error: %s", error.getDescription()));
			// No consume message is sent, so the purchase stays owned on Google Play and is queued
			// again by the next inventory query.
			mConsumeHasBeenCalled.set(false);

		}

		/**
		 * Call when complete request.
		 */
		@Override
		public void onComplete(RequestResult result) {
			try{

				String msg = "";
				// Cleared before the response is examined so the worker can start the next
				// purchase.
				mConsumeHasBeenCalled.set(false);
				
				int amount = result.values.optInt("amount");
				
				if (result.code != ErrorMap.SUCCESS.getCode()) {
					mHandler.sendMessage(mHandler.obtainMessage(-1,result.code,0,"Lỗi giao dịch! \n"+result.message));
					// A failed request still consumes the purchase when the server reports an
					// amount above 0 or code 220; for example, a failure with amount 0 and any
					// other code leaves it owned.
					if ( amount > 0 || result.code == 220 )
						mHandler.sendMessage(mHandler.obtainMessage(MSG_GOOGLE_CONSUME,result.code,0,mPurchase));
					msg = getString(R.string.sgame_errror_master_push_coin);
				}
				else
				{
					mHandler.sendMessage(mHandler.obtainMessage(MSG_GOOGLE_CONSUME,result.code,0,mPurchase));
				    // With the name map, text is added only when amount is above 0; without it,
				    // the SKU text is always set. So a success with the map and amount 0 posts no
				    // -3 message.
				    if (!productsList.isEmpty()){
				    	if (amount > 0 ) {
	                		String cur_game_name = "";
	                		if ( Game.curGame != null ) 
	                			cur_game_name =  Game.curGame.name;
	                		msg += String.format("\nBạn đã nạp %1s vào game %2s thành công", productsList.get(mPurchase.getSku()) , cur_game_name );
		  	       	    }
	                } else{
	                	msg = String.format("Đổi thành công !\n mã sản phẩm:   %s.",mPurchase.getSku());
	                	if (amount > 0 ) {
	                		String cur_game_name = "";
	                		if ( Game.curGame != null ) 
	                			cur_game_name =  Game.curGame.name;
	                		msg += String.format("\nBạn đã nạp xu thành công vào game %s",cur_game_name);
		  	       	    }
	                }
				}

				// Every non-success path set msg from sgame_errror_master_push_coin, so this fires
				// there too.
				if ( msg.length() > 0 )
				{
					mHandler.sendMessage(mHandler.obtainMessage(-3,result.code,0,msg));
				}

				MLog.d(TAG, String.format("Verify purchase %s. Error code=%d, msg=%s.",mPurchase.getSku(),
						result.code,result.message));

			}catch(Exception e){
	            // Any exception, for example a missing SKU or view, is reported with what -1; the
	            // flag was already cleared above.
	            mHandler.sendMessage(mHandler.obtainMessage(-1,ErrorMap.EXCEPTION.getCode(),0,e.getMessage()));
	        }
		}

	}

}
