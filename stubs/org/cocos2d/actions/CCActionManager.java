// Stands in for cocos2d-android's org.cocos2d.actions.CCActionManager (engine not rebuilt; draws nothing).
// Runs the actions the nodes were given, in order, without copying them; the director's tick drives it.
package org.cocos2d.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCActionManager {
	private static CCActionManager instance;

	private static class Entry {
		CCAction action;
		CCNode target;
	}

	private final ArrayList<Entry> entries = new ArrayList<Entry>();
	private final Set<CCNode> pausedTargets = Collections.newSetFromMap(new WeakHashMap<CCNode, Boolean>());

	public static synchronized CCActionManager sharedManager() {
		if (instance == null)
			instance = new CCActionManager();
		return instance;
	}

	/** Starts action on target; it advances once target is not paused. */
	public void addAction(CCAction action, CCNode target, boolean paused) {
		synchronized (this) {
			if (paused)
				pausedTargets.add(target);
			else if (!has(target))
				pausedTargets.remove(target);
			Entry e = new Entry();
			e.action = action;
			e.target = target;
			entries.add(e);
		}
		action.start(target);
	}

	private boolean has(CCNode target) {
		for (Entry e : entries)
			if (e.target == target)
				return true;
		return false;
	}

	public synchronized void removeAction(CCAction action) {
		for (int i = entries.size() - 1; i >= 0; i--)
			if (entries.get(i).action == action)
				entries.remove(i);
	}

	public synchronized void removeAction(int tag, CCNode target) {
		for (int i = entries.size() - 1; i >= 0; i--) {
			Entry e = entries.get(i);
			if (e.target == target && e.action.getTag() == tag)
				entries.remove(i);
		}
	}

	public synchronized void removeAllActions(CCNode target) {
		for (int i = entries.size() - 1; i >= 0; i--)
			if (entries.get(i).target == target)
				entries.remove(i);
	}

	public synchronized void pauseTarget(CCNode target) {
		pausedTargets.add(target);
	}

	public synchronized void resumeTarget(CCNode target) {
		pausedTargets.remove(target);
	}

	/** Steps every action of a target that is not paused and drops the finished ones. */
	public void update(float dt) {
		ArrayList<Entry> copy;
		synchronized (this) {
			copy = new ArrayList<Entry>(entries);
		}
		for (Entry e : copy) {
			synchronized (this) {
				if (!entries.contains(e) || pausedTargets.contains(e.target))
					continue;
			}
			e.action.step(dt);
			// A finished action is only dropped here, while cocos2d's action manager also calls
			// its stop() before removing it.
			if (e.action.isDone()) {
				synchronized (this) {
					entries.remove(e);
				}
			}
		}
	}

	/** Forgets every action (the director's end). */
	public synchronized void removeAll() {
		entries.clear();
		pausedTargets.clear();
	}
}
