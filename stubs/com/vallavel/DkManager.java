// Stand-in for com.vallavel.DkManager, the in-app promotion manager of the push/promotion ad SDK.
// No ad service is reached: it logs what it is asked and shows no ads.
package com.vallavel;

import android.content.Context;
import android.util.Log;

public class DkManager {
	private static DkManager instance;

	public static synchronized DkManager getInstance(Context context) {
		if (instance == null) {
			instance = new DkManager();
		}
		return instance;
	}

	public void showDankeSprite() {
		Log.i("DkManager", "showDankeSprite: no ad");
	}
}
