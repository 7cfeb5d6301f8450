/*
 * Stand-in for the Google Play in-app billing service behind IabHelper, which is not available
 * here: the called members only. Set-up works, the inventory is empty and every purchase fails as
 * not paid. Only a test's own addOwnedPurchase makes a purchase owned. Callbacks run on the main
 * thread, as the real helper's do.
 */
package com.welvinor.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private static final List<Purchase> sOwned = new ArrayList<Purchase>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mRequestCode = -1;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: the user owns this purchase until it is consumed. */
	public static void addOwnedPurchase(Purchase purchase) {
		synchronized (sOwned) {
			sOwned.add(purchase);
		}
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Khởi tạo thành công"));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		synchronized (sOwned) {
			for (Purchase p : sOwned)
				inv.addPurchase(p);
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Truy vấn thành công"), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		mRequestCode = requestCode;
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
						"Giao dịch chưa được thanh toán"), null);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		synchronized (sOwned) {
			sOwned.remove(purchase);
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Đã tiêu thụ"));
			}
		});
	}

	/** Unbinds the service: no callback still pending is delivered. */
	public void dispose() {
		mHandler.removeCallbacksAndMessages(null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return requestCode == mRequestCode;
	}
}
