/*
 * Stand-in for the Flurry analytics agent, which can't be had here: sessions are only logged, as no
 * analytics service is reached.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

	public static void onStartSession(Context context) {
		Log.i("FlurryAgent", "stand-in, session start");
	}

	public static void onEndSession(Context context) {
		Log.i("FlurryAgent", "stand-in, session end");
	}
}
