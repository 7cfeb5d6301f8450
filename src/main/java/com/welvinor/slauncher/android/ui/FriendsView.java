/*
 * Lists the user's friends. When the starting intent carries a positive maxFriends, the list
 * becomes a multi-choice picker with a Done button. Done gathers the uids of the checked rows into
 * the int array extra friends and finishes the activity with RESULT_OK.
 */
package com.welvinor.slauncher.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.welvinor.slauncher.R;

/**
 * The friends. Started by SgameService.openFriendPicker ("maxFriends" in the intent), it lets the
 * user check up to maxFriends of them and returns their uids as the int array "friends".
 */
public class FriendsView extends UsersView implements View.OnClickListener {
	int mMaxFriends;

	@Override
	void load() {
		loadFriends(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// An absent or zero value keeps a plain list with no picking and no Done button.
		mMaxFriends = getActivity().getIntent().getIntExtra("maxFriends", 0);
		if (mMaxFriends > 0) {
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			Button btnDone = (Button) view.findViewById(R.id.btnListDone);
			btnDone.setVisibility(View.VISIBLE);
			btnDone.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Caps the selection. With maxFriends 3, checking a fourth row makes the count 4, so that
		// row is unchecked again.
		if (mListView.getCheckedItemCount() > mMaxFriends)
			mListView.setItemChecked(position, false);
	}

	@Override
	public void onClick(View v) {
		SparseBooleanArray checked = mListView.getCheckedItemPositions();
		// Sized by the checked count. The sparse array can also hold positions whose value is
		// false, and the loop skips them.
		int[] friends = new int[mListView.getCheckedItemCount()];
		for (int i = 0, n = 0; i < checked.size(); i++) {
			if (checked.valueAt(i))
				friends[n++] = mItems.get(checked.keyAt(i)).uid;
		}
		Intent data = new Intent();
		data.putExtra("friends", friends);
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}
}
