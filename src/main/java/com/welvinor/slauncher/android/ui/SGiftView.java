/*
 * Shows a gift and event web page for the current game inside a WebView. onCreateView checks the
 * session's character id. Without one, it hides the WebView, shows the registration error text and
 * calls Connection.registerExtend, setting up and loading the page only when that completes. With
 * one, it sets up and loads at once. UpdateView builds the page address from app id, session id
 * and API version, then shows a non-cancelable progress dialog that MyWebViewClient closes when a
 * page finishes loading.
 */
package com.welvinor.slauncher.android.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvinor.network.RequestResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.SGameLauncherClient;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.util.Utils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SGiftView extends Fragment {
	private static final String TAG = "SGIFTVIEW";
	WebView mDetail;
	TextView errorRegisterText;
	/**
	 * Shared by UpdateView, which creates a new dialog on each call, and MyWebViewClient, which
	 * shows and dismisses it.
	 */
	private ProgressDialog prgDialog;
	Activity mContext;
	int gameId;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
 
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup frame = (ViewGroup) inflater.inflate(
				R.layout.sgame_sgift, container, false);
		mDetail = (WebView) frame.findViewById(R.id.sgiftWebView);
		errorRegisterText = (TextView) frame
				.findViewById(R.id.errorRegisterText);
		String characterId = Connection.getSession().getCharacterId();
		if (characterId == null) {
			Log.d(TAG, "need call api register extend!");
			mDetail.setVisibility(View.GONE);
			errorRegisterText.setVisibility(View.VISIBLE);
			// If the request fails, onError only logs, so the error text stays visible and no page
			// is loaded.
			Connection.registerExtend(SGameLauncherClient.getAppId(),
					SGameLauncherClient.getServerId(), characterId,
					new Connection.IRequestHandler() {
						@Override
						public void onError(com.welvinor.slauncher.android.lang.Error error, String response) {
							Log.d(TAG, error.getMessage());
						}

						@Override
						public void onComplete(RequestResult result) {
							Log.d(TAG, "call api register extend success!");
							mDetail.setVisibility(View.VISIBLE);
							// Same setup as the branch with a known character id: JavaScript on,
							// overview mode and a wide viewport to fit the page width, and pinch
							// zoom with the on-screen controls hidden where the API supports it.
							mDetail.getSettings().setJavaScriptEnabled(true);
							mDetail.getSettings().setLoadWithOverviewMode(true);
							mDetail.getSettings().setUseWideViewPort(true);
							mDetail.getSettings().setLayoutAlgorithm(
									WebSettings.LayoutAlgorithm.NORMAL);
							errorRegisterText.setVisibility(View.GONE);
							mDetail.getSettings().setBuiltInZoomControls(true);
							if (Utils.hasHoneycomb()) {
								mDetail.getSettings().setDisplayZoomControls(
										false);
							}
							// Runs from the request callback, so the page is loaded only once the
							// views above are visible.
							UpdateView();
						}

					});
		} else {
			mDetail.setVisibility(View.VISIBLE);
			mDetail.getSettings().setJavaScriptEnabled(true);
			mDetail.getSettings().setLoadWithOverviewMode(true);
			mDetail.getSettings().setUseWideViewPort(true);
			mDetail.getSettings()
					.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			errorRegisterText.setVisibility(View.GONE);
			mDetail.getSettings().setBuiltInZoomControls(true);
			if (Utils.hasHoneycomb()) {
				mDetail.getSettings().setDisplayZoomControls(false);
			}
			UpdateView();
		}
		return frame;
	}

	void UpdateView() {
		String sessionId = Connection.getSession().getSessionId();
		String version = Connection.getPlatformApi().getVersion();
		int gid = SGameLauncherClient.getAppId();
		// The address carries the app id, session id and API version as query values, for example
		// game_id=5 for app id 5.
		String url = "https://m.portal.example/fbevent?game_id=" + gid + "&sess_id="
				+ sessionId + "&version=" + version;
		mDetail.loadUrl(url);
		mDetail.setWebViewClient(new MyWebViewClient());
		mDetail.setWebChromeClient(new WebChromeClient());
		// Not cancelable, so the user waits until onPageFinished dismisses it.
		prgDialog = new ProgressDialog(mContext);
		prgDialog.setMessage(mContext.getString(R.string.loading));
		prgDialog.setCancelable(false);
		prgDialog.show();
	}

	/**
	 * Reloads the page only for request code 0.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			UpdateView();
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			prgDialog.show();
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The isShowing check avoids dismissing a dialog that is already closed when
			// onPageFinished runs more than once.
			if (prgDialog.isShowing()) {
				prgDialog.dismiss();
			}
		}
	}
}
