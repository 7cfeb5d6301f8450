/*
 * Base of the list screens. A subclass supplies load to send its request, parse to turn each JSON
 * element into an item, and bindRow to fill a row. onCreate builds the handler, the image loader
 * and the adapter; onCreateView inflates the list and calls load. Replies come back through
 * listHandler, which replaces the items, or through actionHandler, which shows a toast and calls
 * load again. mItems is the adapter's only data and is replaced only in show.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvinor.network.RequestResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.network.SgameJsonHttpResponseHandler;
import com.welvinor.util.ImageLoader;
import com.welvinor.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The list screens: a list (sgame_list) of rows (sgame_list_item) filled from a server reply.
 * Each row shows a title, a line under it, an icon and one button per string id in mActions.
 */
@SuppressLint("HandlerLeak")
public abstract class SgameListView<T> extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Read by the adapter and by subclasses to map a position to its item.
	 */
	final ArrayList<T> mItems = new ArrayList<T>();
	ViewGroup mFrame;
	ListView mListView;
	Handler mHandler;
	ImageLoader mImageLoader;
	BaseAdapter mAdapter;
	/**
	 * String ids of the row buttons; there are two button slots in the row, so at most two
	 * actions.
	 */
	final int[] mActions;

	SgameListView(int... actions) {
		mActions = actions;
	}

	/** Sends the request that fills the list. */
	abstract void load();

	/**
	 * Turns one element of the reply array into an item; a throw stops listHandler at that
	 * element.
	 */
	abstract T parse(JSONObject json) throws JSONException;

	abstract void bindRow(View row, T item);

	/** A row's button with the string id action was pressed. */
	void onAction(T item, int action) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = new ImageLoader(getActivity());
		// Made in onCreate on the main thread, so the toasts that reply callbacks post are shown
		// there.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				SgameHandler.handleMessage(getActivity(), msg);
			}
		};
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The position doubles as the id, because items carry no stable id here.
				return position;
			}

			@Override
			public View getView(int position, View row, ViewGroup parent) {
				// A row is inflated only when none can be reused; bindRow has to set every field,
				// because a reused row keeps its old values.
				if (row == null)
					row = LayoutInflater.from(getActivity()).inflate(R.layout.sgame_list_item, parent, false);
				final T item = mItems.get(position);
				bindRow(row, item);
				int[] buttons = { R.id.btnRowAction1, R.id.btnRowAction2 };
				// Every row has the same actions, so a reused row's buttons are simply labelled
				// again; with no actions the buttons stay as the layout has them.
				for (int i = 0; i < mActions.length; i++) {
					final int action = mActions[i];
					Button button = (Button) row.findViewById(buttons[i]);
					button.setText(action);
					button.setVisibility(View.VISIBLE);
					// A new listener on each bind captures this row's item, so a reused row never
					// acts on the item it showed before.
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onAction(item, action);
						}
					});
				}
				return row;
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFrame = (ViewGroup) inflater.inflate(R.layout.sgame_list, container, false);
		mListView = (ListView) mFrame.findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// load runs each time the view is created, including on a return from the back stack, so
		// the list is fetched again whenever it is rebuilt.
		load();
		return mFrame;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/** Request code 0 is the home screen's refresh. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 reloads; other results are ignored here.
		if (requestCode == 0)
			load();
	}

	void setRow(View row, String title, String text, String icon) {
		((TextView) row.findViewById(R.id.tvRowTitle)).setText(title);
		((TextView) row.findViewById(R.id.tvRowText)).setText(text);
		ImageView ivIcon = (ImageView) row.findViewById(R.id.ivRowIcon);
		// A missing icon falls back to the default avatar, which also replaces an icon left behind
		// by a reused row.
		if (!Utils.isEmpty(icon))
			mImageLoader.DisplayImage(icon, ivIcon);
		else
			ivIcon.setImageResource(R.drawable.sgame_avatar_default);
	}

	void show(List<? extends T> items) {
		mItems.clear();
		mItems.addAll(items);
		// Choices are kept by position, so old checks would otherwise land on the new items at the
		// same positions.
		mListView.clearChoices();
		mAdapter.notifyDataSetChanged();
	}

	/** Fills the list from the reply's array named key. */
	SgameJsonHttpResponseHandler listHandler(final String key) {
		return new ReplyHandler() {
			@Override
			void onDone(RequestResult result) {
				ArrayList<T> items = new ArrayList<T>();
				// A missing key gives null; the loop then adds nothing, and an empty list is
				// shown.
				JSONArray array = result.values.optJSONArray(key);
				try {
					// A bad element ends the loop: with five elements where the third fails, only
					// the first two are shown.
					for (int i = 0; array != null && i < array.length(); i++)
						items.add(parse(array.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				show(items);
			}
		};
	}

	/** Shows successText once the action is done, then reloads the list. */
	SgameJsonHttpResponseHandler actionHandler(final int successText) {
		return new ReplyHandler() {
			@Override
			void onDone(RequestResult result) {
				// what -2 shows successText, and the reload then shows the list as the server has
				// it after the action.
				mHandler.sendMessage(mHandler.obtainMessage(-2, successText, 0));
				load();
			}
		};
	}

	/** Shows a failed request's error; onDone gets the successful replies. */
	abstract class ReplyHandler extends SgameJsonHttpResponseHandler {
		abstract void onDone(RequestResult result);

		@Override
		public void onSuccess(RequestResult result, String json) {
			// Only code 1 counts as success; any other code shows the server's message as an error
			// toast and leaves the list as it was.
			if (result.code == ErrorMap.SUCCESS.getCode())
				onDone(result);
			else
				mHandler.sendMessage(mHandler.obtainMessage(-1, result.code, 0, result.message));
		}

		@Override
		public void onFailure(Error error, String data, String path) {
			// A transport failure shows the error's text, and the list keeps its previous items.
			mHandler.sendMessage(mHandler.obtainMessage(-1, error.getCode(), 0, error.toString()));
		}
	}
}
