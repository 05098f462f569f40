// Stand-in for com.chess.PdManager, the push-message manager of the push/promotion ad SDK.
// No push service is reached: it logs what it is asked and shows no ads.
package com.chess;

import android.content.Context;
import android.util.Log;

public class PdManager {
	private static PdManager instance;

	public static synchronized PdManager getInstance(Context context) {
		if (instance == null) {
			instance = new PdManager();
		}
		return instance;
	}

	public void receiveMessage(int mode) {
		Log.i("PdManager", "receiveMessage mode=" + mode);
	}
}
