/*
 * Stand-in for the StartApp banner view, which can't be had here: a plain grey strip where the ad
 * would show, so that the screens lay out and run as they do with ads.
 */
package com.startapp.android.publish.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class Banner extends View {

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.GRAY);
	}
}
