// Stands in for cocos2d-android's org.cocos2d.opengl.CCGLSurfaceView (engine not rebuilt; draws
// nothing): a plain view that starts no GL thread and hands its touches to the touch dispatcher.
package org.cocos2d.opengl;

import org.cocos2d.events.CCTouchDispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touches go straight to the shared dispatcher, and queued work is posted even before the view is
 * attached.
 */
public class CCGLSurfaceView extends View {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public CCGLSurfaceView(Context context) {
		super(context);
	}

	/** The main-thread handler, also while the view is not attached to a window. */
	@Override
	public Handler getHandler() {
		Handler h = super.getHandler();
		return h != null ? h : mainHandler;
	}

	/** GLSurfaceView's: runs r on the engine's thread, here the main looper. */
	public void queueEvent(Runnable r) {
		getHandler().post(r);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return CCTouchDispatcher.sharedDispatcher().onTouchEvent(e);
	}
}
