/*
 * A PopupWindow whose content is a vertical LinearLayout. Each addItem inflates an
 * sgame_spinner_item TextView and gives it the icon on its left, the title and the click listener.
 * show positions the window in the parent view's window with its top-left corner at the rect's
 * left and top. The window wraps its content in both directions.
 */
package com.welvinor.slauncher.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvinor.slauncher.R;

/**
 * A pop-up list of items (icon and title), shown at the top-left corner of the given rect.
 */
public class QuickActionWindow extends PopupWindow {
	private final View mParent;
	private final Rect mRect;
	private final LinearLayout mItems;

	public QuickActionWindow(Context context, View parent, Rect rect) {
		super(context);
		mParent = parent;
		mRect = rect;
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.VERTICAL);
		setContentView(mItems);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Together with outside-touchable and focusable, a background lets a touch outside the
		// window or the back key dismiss it.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	public void addItem(Drawable icon, String title, View.OnClickListener listener) {
		// Inflated against mItems without attaching, so the item gets LinearLayout layout params
		// and is then added explicitly; the layout's root must be a TextView for the cast to
		// succeed.
		TextView item = (TextView) LayoutInflater.from(mItems.getContext()).inflate(R.layout.sgame_spinner_item, mItems, false);
		item.setText(title);
		item.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		item.setOnClickListener(listener);
		mItems.addView(item);
	}

	public void show() {
		// Gravity LEFT|TOP makes the x and y offsets count from the top-left of the window that
		// holds mParent.
		showAtLocation(mParent, Gravity.LEFT | Gravity.TOP, mRect.left, mRect.top);
	}
}
