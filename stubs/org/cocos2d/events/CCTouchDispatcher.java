// Stands in for cocos2d-android's org.cocos2d.events.CCTouchDispatcher: hands the view's MotionEvents to touch-enabled layers.
package org.cocos2d.events;

import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;

import android.view.MotionEvent;

/**
 * Targeted handlers are tried in ascending priority, and among equal priorities the most recently
 * added first. A true from ccTouchesBegan claims the gesture: only claiming handlers get its later
 * events, and a swallowing claim stops the event there. Standard delegates then get every event
 * that was not swallowed.
 */
public class CCTouchDispatcher {
	private static final CCTouchDispatcher sharedDispatcher = new CCTouchDispatcher();
	private final ArrayList<Handler> targeted = new ArrayList<Handler>();
	private final ArrayList<Handler> standard = new ArrayList<Handler>();

	private static class Handler {
		final CCLayer delegate;
		final int priority;
		final boolean swallows;
		boolean claimed;
		boolean removed;

		Handler(CCLayer delegate, int priority, boolean swallows) {
			this.delegate = delegate;
			this.priority = priority;
			this.swallows = swallows;
		}
	}

	public static CCTouchDispatcher sharedDispatcher() {
		return sharedDispatcher;
	}

	public synchronized void addTargetedDelegate(CCLayer delegate, int priority, boolean swallowsTouches) {
		removeDelegate(delegate);
		insert(targeted, new Handler(delegate, priority, swallowsTouches));
	}

	public synchronized void addDelegate(CCLayer delegate, int priority) {
		removeDelegate(delegate);
		insert(standard, new Handler(delegate, priority, false));
	}

	public synchronized void removeDelegate(CCLayer delegate) {
		Handler h = find(targeted, delegate);
		if (h == null)
			h = find(standard, delegate);
		if (h != null) {
			h.removed = true;
			targeted.remove(h);
			standard.remove(h);
		}
	}

	/** The layer's targeted handler, or null when it is not registered as targeted. */
	public synchronized Object getTargetedTouchHandler(CCLayer delegate) {
		return find(targeted, delegate);
	}

	/** Called by CCGLSurfaceView with view coordinates. */
	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getActionMasked();
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
				&& action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL)
			return true;
		ArrayList<Handler> targetedNow;
		ArrayList<Handler> standardNow;
		synchronized (this) {
			targetedNow = new ArrayList<Handler>(targeted);
			standardNow = new ArrayList<Handler>(standard);
		}
		boolean swallowed = false;
		for (int i = 0; action == MotionEvent.ACTION_DOWN && i < targetedNow.size(); i++)
			targetedNow.get(i).claimed = false;
		for (Handler h : targetedNow) {
			if (h.removed)
				continue;
			if (action == MotionEvent.ACTION_DOWN) {
				h.claimed = h.delegate.ccTouchesBegan(e);
			} else if (h.claimed) {
				deliver(h, action, e);
			} else {
				continue;
			}
			if (h.claimed && h.swallows) {
				swallowed = true;
				break;
			}
		}
		for (int i = 0; !swallowed && i < standardNow.size(); i++) {
			if (!standardNow.get(i).removed)
				deliver(standardNow.get(i), action, e);
		}
		return true;
	}

	private static void deliver(Handler h, int action, MotionEvent e) {
		if (action == MotionEvent.ACTION_DOWN)
			h.delegate.ccTouchesBegan(e);
		else if (action == MotionEvent.ACTION_MOVE)
			h.delegate.ccTouchesMoved(e);
		else if (action == MotionEvent.ACTION_UP)
			h.delegate.ccTouchesEnded(e);
		else
			h.delegate.ccTouchesCancelled(e);
	}

	/** Before the first handler of the same or a higher priority number. */
	private static void insert(ArrayList<Handler> list, Handler h) {
		int i = 0;
		while (i < list.size() && list.get(i).priority < h.priority)
			i++;
		list.add(i, h);
	}

	private static Handler find(ArrayList<Handler> list, CCLayer delegate) {
		for (Handler h : list) {
			if (h.delegate == delegate)
				return h;
		}
		return null;
	}
}
