package com.welvinor.slauncher.android.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The home screen's title (nav_title): its buttons carry the ids that the home activity handles,
 * the tab buttons a menu id each.
 */
public class SgameTitleBar {
	private final ViewGroup mTitle;

	public SgameTitleBar(Activity activity, ViewGroup title) {
		mTitle = title;
	}

	public void setItemsOnClickListener(View.OnClickListener listener) {
		setOnClickListener(mTitle, listener);
	}

	private void setOnClickListener(ViewGroup group, View.OnClickListener listener) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				setOnClickListener((ViewGroup) child, listener);
			} else {
				child.setOnClickListener(listener);
			}
		}
	}

	public void setItemVisibility(int id, int visibility) {
		View view = mTitle.findViewById(id);
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	public void setItemSelected(int id, boolean selected) {
		View view = mTitle.findViewById(id);
		if (view != null) {
			view.setSelected(selected);
		}
	}
}
