/*
 * Wraps Android logging behind one tag and a compile-time switch. It also shows short toasts by
 * posting them through the cocos2d director's GL view handler.
 */
package com.cymemex.beans.debug;

import android.util.Log;
import android.widget.Toast;

import org.cocos2d.nodes.CCDirector;

public class Debugger {
	
	private static final String TAG = "d1";
	/**
	 * This is constant false, so logDebug, logInfo and logError never reach Log.
	 */
	private static final boolean LOG = false;
	
	public static final int ERROR_CODE_GAME_LAYER_INIT_PROGRESS = 1000;
	public static final int ERROR_CODE_TICK_NOT_RUNNING = 1001;
	public static final int ERROR_CODE_GAME_LAYER_CLEAR_PROGRESS = 1002;
	public static final int ERROR_CODE_GAME_LAYER_DESTROY_PARENT = 1005;
	
	public static void logDebug(String msg) {
		if (LOG) Log.d(TAG, msg);
	}
	
	public static void logInfo(String msg) {
		if (LOG) Log.i(TAG, msg);
	}
	
	public static void logError(String msg) {
		if (LOG) Log.e(TAG, msg);
	}
	
	/**
	 * Posts to the view's handler rather than calling Toast directly, so the toast is built on
	 * that handler's thread and not on the caller's.
	 */
	public static void toastMessage(final String msg) {
		CCDirector
				.sharedDirector()
				.getOpenGLView()
				.getHandler()
				.post(new Runnable() {
					public void run() {
						Toast.makeText(CCDirector.sharedDirector().getActivity(),
								msg,
								Toast.LENGTH_SHORT)
								.show();
					}
				});
	}
	
}
