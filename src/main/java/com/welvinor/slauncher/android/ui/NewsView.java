/*
 * Lists news from the reply's news array and keeps each element as raw JSON, showing its title,
 * summary and image. A tap opens the news detail screen with the item's id field as view params.
 */
package com.welvinor.slauncher.android.ui;

import android.view.View;
import android.widget.AdapterView;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.PagingOption;

import org.json.JSONObject;

public class NewsView extends SgameListView<JSONObject> {
	@Override
	void load() {
		Connection.getPlatformApi().getNews(null, new PagingOption(0, 50), listHandler("news"), false);
	}

	@Override
	JSONObject parse(JSONObject json) {
		// No conversion: rows and clicks read their fields straight from the JSON.
		return json;
	}

	@Override
	void bindRow(View row, JSONObject news) {
		setRow(row, news.optString("title"), news.optString("summary"), news.optString("image"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((SgameHomeActivity) getActivity()).onSideNavigationItemClick(R.id.sgame_menu_news_detail,
				mItems.get(position).optString("id"));
	}
}
