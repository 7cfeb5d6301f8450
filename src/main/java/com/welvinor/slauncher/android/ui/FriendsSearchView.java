/*
 * Reuses the suggested-users list and its add-friend button, but shows the search bar and fills
 * the list from a user search on the typed text. Each press of the search button runs the search
 * again.
 */
package com.welvinor.slauncher.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.PagingOption;

/**
 * The users whose name holds the searched text; "Kết bạn" sends one a friend request.
 */
public class FriendsSearchView extends FriendsSuggestedView implements View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Made visible here; the other list screens leave it as the layout sets it.
		view.findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
		view.findViewById(R.id.btnSearch).setOnClickListener(this);
		return view;
	}

	@Override
	void load() {
		// The text is read on every call, so the first load from onCreateView uses whatever the
		// field starts with and each later press uses what is typed at that moment.
		String text = ((EditText) mFrame.findViewById(R.id.txtSearch)).getText().toString();
		Connection.getPlatformApi().searchUser("all", text, new PagingOption(0, 50), listHandler("users"), false);
	}

	@Override
	public void onClick(View v) {
		load();
	}
}
