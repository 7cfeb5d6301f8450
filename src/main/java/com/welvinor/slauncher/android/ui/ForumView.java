/*
 * Shows the forum page, whose URL is the sgame_forum_url string, in a WebView built in code with
 * JavaScript enabled.
 */
package com.welvinor.slauncher.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvinor.slauncher.R;

/**
 * The forum page (setting sgame_forum_url); its links open in the same view.
 */
public class ForumView extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a client, clicked links would open in a browser app; a plain WebViewClient loads
		// them in this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getString(R.string.sgame_forum_url));
		return webView;
	}
}
