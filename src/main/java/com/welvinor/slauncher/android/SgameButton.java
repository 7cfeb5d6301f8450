package com.welvinor.slauncher.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The SDK's button that a game places in its layout and hands to SGameLauncherClient.mSgameButton;
 * the quick actions open beside it and the badge shows on it.
 */
public class SgameButton extends ImageButton {

	public SgameButton(Context context) {
		super(context);
	}

	public SgameButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
