package com.welvinor.slauncher.android.ui;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

/**
 * The side menu: a list of the titles of a menu resource's items. It is GONE while hidden; a click
 * on an item hides it and hands the item id to the callback.
 */
public class SideNavigationView extends ListView implements AdapterView.OnItemClickListener {
	private Menu mMenu;
	private ISideNavigationCallback mCallback;

	public SideNavigationView(Context context) {
		super(context);
		setBackgroundColor(0xFFEEEEEE);
		setVisibility(View.GONE);
		setOnItemClickListener(this);
	}

	public void setMenuItems(int menuId) {
		mMenu = new PopupMenu(getContext(), this).getMenu();
		new MenuInflater(getContext()).inflate(menuId, mMenu);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(),
				android.R.layout.simple_list_item_1);
		for (int i = 0; i < mMenu.size(); i++) {
			adapter.add(mMenu.getItem(i).getTitle());
		}
		setAdapter(adapter);
	}

	public void setMenuClickCallback(ISideNavigationCallback callback) {
		mCallback = callback;
	}

	public void toggleMenu() {
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void hideMenu() {
		setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		hideMenu();
		if (mCallback != null) {
			mCallback.onSideNavigationItemClick(mMenu.getItem(position).getItemId(), "");
		}
	}
}
