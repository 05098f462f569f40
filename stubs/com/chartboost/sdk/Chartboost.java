// Stand-in for the Chartboost ad SDK (pre-5.0 instance API), com.chartboost.sdk.Chartboost.
// No ad service is reached: it logs what it is asked and shows no ads.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
	private static final String TAG = "Chartboost";
	private static Chartboost instance;

	public static synchronized Chartboost sharedChartboost() {
		if (instance == null) {
			instance = new Chartboost();
		}
		return instance;
	}

	/** delegate: the SDK's ChartboostDelegate; the game passes none. */
	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
		// appSignature and delegate are dropped, so no delegate callback ever fires, unlike the
		// SDK, which reports ad events to its ChartboostDelegate.
		Log.i(TAG, "onCreate appId=" + appId);
	}

	public void startSession() {
		Log.i(TAG, "startSession");
	}

	public void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public void showInterstitial() {
		Log.i(TAG, "showInterstitial: no ad");
	}

	/** No ad is ever showing, so the back press is not consumed. */
	public boolean onBackPressed() {
		Log.i(TAG, "onBackPressed: no ad showing");
		return false;
	}
}
