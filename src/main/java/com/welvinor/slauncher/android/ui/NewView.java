/*
 * Loads one news item by the id passed as view params and fills the shared detail layout with its
 * title, content and optional image. Only a reply coded SUCCESS (1) is shown. Other codes and
 * transport failures become what -1 messages whose obj holds the server message or the error text,
 * shown as a toast through SgameHandler.
 */
package com.welvinor.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvinor.network.RequestResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.network.SgameJsonHttpResponseHandler;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.util.ImageLoader;
import com.welvinor.util.Utils;

import org.json.JSONObject;

/**
 * The news item chosen in NewsView (its id is the view params).
 */
@SuppressLint("HandlerLeak")
public class NewView extends Fragment {
	Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				SgameHandler.handleMessage(getActivity(), msg);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup frame = (ViewGroup) inflater.inflate(R.layout.sgame_detail, container, false);
		final ImageLoader imageLoader = new ImageLoader(getActivity());
		// The id comes from the item click in NewsView, which passes the item's id field.
		String newsId = ((SgameHomeActivity) getActivity()).getViewParams();
		Connection.getPlatformApi().getNewsDetail(newsId, new SgameJsonHttpResponseHandler() {
			@Override
			public void onSuccess(RequestResult result, String json) {
				// A request can complete and still carry an error code; the toast shows the
				// server's message, not the code.
				if (result.code != ErrorMap.SUCCESS.getCode()) {
					mHandler.sendMessage(mHandler.obtainMessage(-1, result.code, 0, result.message));
					return;
				}
				// optString gives an empty string for a missing field, so an absent title or
				// content leaves that text blank.
				JSONObject news = result.values.optJSONObject("news");
				((TextView) frame.findViewById(R.id.tvDetailTitle)).setText(news.optString("title"));
				((TextView) frame.findViewById(R.id.tvDetailText)).setText(news.optString("content"));
				// The image is loaded only when the item names one; otherwise the layout's own
				// image stays.
				if (!Utils.isEmpty(news.optString("image")))
					imageLoader.DisplayImage(news.optString("image"), (ImageView) frame.findViewById(R.id.ivDetailImage));
			}

			@Override
			public void onFailure(Error error, String data, String path) {
				mHandler.sendMessage(mHandler.obtainMessage(-1, error.getCode(), 0, error.toString()));
			}
		}, false);
		return frame;
	}
}
