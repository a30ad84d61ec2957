/*
 * Stand-in for the AdMob banner view, which can't be had here: a plain grey strip where the ad
 * would show, so that the screens lay out and run as they do with ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	/**
	 * No ad was loaded, so there is nothing to release.
	 */
	public void destroy() {
	}
}
