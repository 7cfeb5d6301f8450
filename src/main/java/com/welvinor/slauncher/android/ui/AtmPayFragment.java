/*
 * Fragment that shows a payment web page in a WebView. When both the current user and the app data
 * are known, it adds their user name, game id and server id as query parameters. JavaScript, the
 * wide viewport and pinch zoom are enabled, and on-screen zoom buttons are hidden where the API
 * allows. MyWebViewClient keeps clicked links inside the same WebView. A static Handler created in
 * onCreate forwards messages to SgameHandler with the current activity.
 */
package com.welvinor.slauncher.android.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.AppData;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.User;
import com.welvinor.util.Utils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AtmPayFragment extends Fragment {
	private static final String TAG = "ATMPay";
	Activity mCurActivity;
	/**
	 * The query string is appended with a leading '?', so this URL must not carry a query of its
	 * own.
	 */
	String homeUrl = "https://test.atmpay.example/mobile/atmpay.aspx";
	WebView mWebView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		mCurActivity = getActivity();
		
		// The field is static and reassigned on every onCreate, so all instances share the handler
		// made most recently; it is bound to the thread that runs onCreate.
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
        		(ViewGroup) inflater.inflate(R.layout.sgame_webview,
                                    container, false);
        
        mWebView = (WebView)layout.findViewById(R.id.webview);
        User user = Connection.getCurrentUser();
        AppData appData = Connection.getAppData();
        String urlParams = "";
        // Parameters are added only when both objects exist; otherwise the bare URL loads.
        // Example: user "player1", app id 12, server 3 gives
        // ?userName=player1&gameId=12&gameServerId=3.
        if (user != null && appData != null) {
        	urlParams = String.format("?userName=%s&gameId=%d&gameServerId=%d", 
        			user.username,
        			appData.mAppId,
        			appData.mServerId);
        }
        
        Log.d(TAG,homeUrl + urlParams);
        mWebView.setVisibility(View.VISIBLE);        
        
        mWebView.getSettings().setJavaScriptEnabled(true);  
        
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebView.getSettings().setBuiltInZoomControls(true);
	    	mWebView.getSettings().setSupportZoom(true);
        // setDisplayZoomControls exists only from Honeycomb on, hence the guard. It hides the
        // overlay buttons while pinch zoom stays on.
        if (Utils.hasHoneycomb()){
        	mWebView.getSettings().setDisplayZoomControls(false);
        }
        mWebView.loadUrl(homeUrl + urlParams);
       
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());                            

		return layout;
    }
    
    /**
     * Keeps navigation inside this WebView by loading each clicked URL itself; the page start and
     * finish overrides only call the base class.
     */
    private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url) {			
			view.loadUrl (url);
			return false;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
		}
	}
    
    /**
     * Alternative client that also loads each clicked URL into the same WebView, and returns true
     * so the WebView treats the navigation as handled.
     */
    private class SgameViewClient extends WebViewClient {
		
		
		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			
			view.loadUrl (url); 
			
			return true;
		}
	}
}
