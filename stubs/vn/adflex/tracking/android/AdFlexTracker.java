/*
 * Stand-in for the AdFlex install tracker (vn.adflex.tracking.android.AdFlexTracker), which is
 * not served by any registry: the called members only, no network.
 */
package vn.adflex.tracking.android;

import android.content.Context;
import android.util.Log;

public class AdFlexTracker {
	private static AdFlexTracker sInstance;
	private String mApId;

	public static synchronized AdFlexTracker getInstance(Context context) {
		if (sInstance == null)
			sInstance = new AdFlexTracker();
		return sInstance;
	}

	public void setApId(String apId) {
		mApId = apId;
	}

	public void track() {
		Log.d("AdFlex", "install tracked for " + mApId);
	}
}
