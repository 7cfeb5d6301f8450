/*
 * Switches between three payment tabs by replacing a child fragment inside payment_content, and
 * opens on the pay card tab.
 */
package com.welvinor.slauncher.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvinor.slauncher.R;

/**
 * The payment screen: tabs for the pay card (given this fragment's extraParams arguments), the
 * ATM page and Google Play, each shown as a child fragment.
 */
public class PaymentView extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.sgame_payment, container, false);
		layout.findViewById(R.id.tab_paycard).setOnClickListener(this);
		layout.findViewById(R.id.tab_atmpay).setOnClickListener(this);
		layout.findViewById(R.id.tab_googlepay).setOnClickListener(this);
		// On recreation the child fragment manager restores the last tab by itself, and adding a
		// tab here would replace the restored one.
		if (savedInstanceState == null)
			showTab(R.id.tab_paycard);
		return layout;
	}

	@Override
	public void onClick(View v) {
		showTab(v.getId());
	}

	/**
	 * Any id other than ATM or Google Play falls back to the pay card. Only the pay card gets this
	 * fragment's arguments. A new fragment is made on every switch, so a tab keeps no state once
	 * another tab has been shown.
	 */
	void showTab(int tabId) {
		Fragment fragment;
		if (tabId == R.id.tab_atmpay) {
			fragment = new AtmPayFragment();
		} else if (tabId == R.id.tab_googlepay) {
			fragment = new GooglePayView();
		} else {
			fragment = new PayCardView();
			fragment.setArguments(getArguments());
		}
		getChildFragmentManager().beginTransaction().replace(R.id.payment_content, fragment).commit();
	}
}
