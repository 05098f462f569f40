// Stands in for cocos2d-android's org.cocos2d.actions.CCScheduler (engine not rebuilt; draws nothing).
// Timers are keyed by (target, selector) or (target, callback); the director's tick drives them.
package org.cocos2d.actions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class CCScheduler {
	private static CCScheduler instance;

	private static class Timer {
		Object target;
		String selector;
		Method method;
		UpdateCallback callback;
		float interval, elapsed;
	}

	private final ArrayList<Timer> timers = new ArrayList<Timer>();
	private final Set<Object> pausedTargets = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

	public static synchronized CCScheduler sharedScheduler() {
		if (instance == null)
			instance = new CCScheduler();
		return instance;
	}

	/** Calls target's public void selector(float) every interval seconds (every tick for 0) until unscheduled. */
	public void schedule(String selector, Object target, float interval, boolean paused) {
		Method m;
		try {
			m = target.getClass().getMethod(selector, float.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("no public void " + selector + "(float) in " + target.getClass().getName(), e);
		}
		synchronized (this) {
			Timer t = find(target, selector, null);
			if (t == null) {
				t = add(target, paused);
				t.selector = selector;
				t.method = m;
			}
			t.interval = interval;
		}
	}

	/** Calls callback.update(dt) on every tick while target is not paused. */
	public synchronized void schedule(UpdateCallback callback, Object target, float interval, boolean paused) {
		Timer t = find(target, null, callback);
		if (t == null) {
			t = add(target, paused);
			t.callback = callback;
		}
		t.interval = interval;
	}

	private Timer add(Object target, boolean paused) {
		if (paused)
			pausedTargets.add(target);
		else if (!hasTimers(target))
			pausedTargets.remove(target);
		Timer t = new Timer();
		t.target = target;
		timers.add(t);
		return t;
	}

	private Timer find(Object target, String selector, UpdateCallback callback) {
		for (Timer t : timers)
			if (t.target == target && (selector != null ? selector.equals(t.selector) : t.callback == callback))
				return t;
		return null;
	}

	private boolean hasTimers(Object target) {
		for (Timer t : timers)
			if (t.target == target)
				return true;
		return false;
	}

	public synchronized void unschedule(String selector, Object target) {
		Timer t = find(target, selector, null);
		if (t != null)
			timers.remove(t);
	}

	/** Drops every selector and callback of target. */
	public synchronized void unscheduleAllSelectors(Object target) {
		for (int i = timers.size() - 1; i >= 0; i--)
			if (timers.get(i).target == target)
				timers.remove(i);
	}

	public synchronized void pauseTarget(Object target) {
		pausedTargets.add(target);
	}

	public synchronized void resumeTarget(Object target) {
		pausedTargets.remove(target);
	}

	/** Advances every timer of a target that is not paused; a callback may unschedule itself or others. */
	public void tick(float dt) {
		ArrayList<Timer> copy;
		synchronized (this) {
			copy = new ArrayList<Timer>(timers);
		}
		for (Timer t : copy) {
			synchronized (this) {
				if (!timers.contains(t) || pausedTargets.contains(t.target))
					continue;
				t.elapsed += dt;
				if (t.elapsed < t.interval)
					continue;
			}
			float elapsed = t.elapsed;
			t.elapsed = 0;
			if (t.callback != null) {
				t.callback.update(elapsed);
				continue;
			}
			try {
				t.method.invoke(t.target, elapsed);
			} catch (InvocationTargetException e) {
				throw sneaky(e.getCause());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static RuntimeException sneaky(Throwable e) {
		if (e instanceof Error)
			throw (Error) e;
		return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
	}

	/** Forgets every timer (the director's end). */
	public synchronized void removeAll() {
		timers.clear();
		pausedTargets.clear();
	}
}
