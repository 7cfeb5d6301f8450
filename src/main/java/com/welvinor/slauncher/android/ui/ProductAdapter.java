/*
 * Adapts ProductItem objects to sgame_product_item rows showing the product's image, name and
 * description. The constructor leaves the adapter empty, so the rows come only from items added to
 * it later.
 */
package com.welvinor.slauncher.android.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvinor.googlepay.ProductItem;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.social.Connection;

/**
 * The Google Play products, each row showing the product's image, name and description.
 */
public class ProductAdapter extends ArrayAdapter<ProductItem> {

	public ProductAdapter(Context context, Connection connection, Handler handler) {
		super(context, R.layout.sgame_product_item);
	}

	/**
	 * A recycled row is reused as it is, and every field is set again so no value from an earlier
	 * product remains.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(R.layout.sgame_product_item, parent, false);
		ProductItem item = getItem(position);
		((ImageView) row.findViewById(R.id.product_img)).setImageResource(item.productImg);
		((TextView) row.findViewById(R.id.product_name)).setText(item.productName);
		((TextView) row.findViewById(R.id.product_desc)).setText(item.productDesc);
		return row;
	}

	/**
	 * The drop-down uses the same row, so a spinner shows products exactly as the list does.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
