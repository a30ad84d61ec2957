/*
 * Stand-in for the StartApp ad SDK, which can't be had here: init only notes the app id, as no ad
 * service is reached.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

	public static void init(Context context, String appId, boolean returnAds) {
		Log.i("StartAppSDK", "stand-in, app id " + appId);
	}
}
