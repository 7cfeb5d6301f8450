package com.welvinor.slauncher.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small badge laid over a target view: the target is wrapped in a FrameLayout in its parent and
 * the badge added on top. Positions: 1 top left, 2 top right, 3 bottom left, 4 bottom right.
 */
public class BadgeView extends TextView {
	private final View mTarget;
	private int mPosition = 2;
	private int mMarginH;
	private int mMarginV;

	public BadgeView(Context context, View target) {
		super(context);
		mTarget = target;
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.RED);
		setPadding(6, 0, 6, 0);
	}

	public void setBadgePosition(int position) {
		mPosition = position;
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		mMarginH = horizontal;
		mMarginV = vertical;
	}

	public void show() {
		if (getParent() == null) {
			ViewGroup parent = (ViewGroup) mTarget.getParent();
			int index = parent.indexOfChild(mTarget);
			FrameLayout frame = new FrameLayout(getContext());
			parent.removeView(mTarget);
			parent.addView(frame, index, mTarget.getLayoutParams());
			frame.addView(mTarget);
			int gravity = (mPosition <= 2 ? Gravity.TOP : Gravity.BOTTOM) | (mPosition % 2 == 1 ? Gravity.LEFT : Gravity.RIGHT);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
			lp.setMargins(mMarginH, mMarginV, mMarginH, mMarginV);
			frame.addView(this, lp);
		}
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
