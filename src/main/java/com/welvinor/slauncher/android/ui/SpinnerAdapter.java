package com.welvinor.slauncher.android.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The items of a spinner, each shown in the given text layout, with its icon on the left when
 * icons are given.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {
	private final int[] mIcons;

	public SpinnerAdapter(Context context, int layoutId, String[] items, int[] icons) {
		super(context, layoutId, items);
		mIcons = icons;
		setDropDownViewResource(layoutId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return withIcon(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return withIcon(position, super.getDropDownView(position, convertView, parent));
	}

	private View withIcon(int position, View view) {
		if (mIcons != null && position < mIcons.length)
			((TextView) view).setCompoundDrawablesWithIntrinsicBounds(mIcons[position], 0, 0, 0);
		return view;
	}
}
