// Stands in for cocos2d-android's org.cocos2d.actions.interval.CCSpawn (engine not rebuilt; draws nothing).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** Runs the given actions (not copies) side by side; each ends at its own duration. */
public class CCSpawn extends CCIntervalAction {
	private final CCFiniteTimeAction[] actions;
	private final boolean[] ended;

	protected CCSpawn(CCFiniteTimeAction[] list) {
		super(longest(list));
		actions = list;
		ended = new boolean[list.length];
	}

	private static float longest(CCFiniteTimeAction[] list) {
		float d = 0;
		for (CCFiniteTimeAction a : list)
			d = Math.max(d, a.getDuration());
		return d;
	}

	/**
	 * reverse() throws here, unlike the engine, whose reverse runs the reversed actions side by
	 * side.
	 */
	public static CCSpawn actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
		CCFiniteTimeAction[] list = new CCFiniteTimeAction[rest.length + 1];
		list[0] = first;
		System.arraycopy(rest, 0, list, 1, rest.length);
		return new CCSpawn(list);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		for (int i = 0; i < actions.length; i++) {
			ended[i] = false;
			actions[i].start(aTarget);
		}
	}

	@Override
	public void update(float t) {
		float time = t * duration;
		for (int i = 0; i < actions.length; i++) {
			if (ended[i])
				continue;
			float d = actions[i].getDuration();
			float u = t >= 1 || time >= d ? 1 : time / d;
			if (u >= 1)
				ended[i] = true;
			actions[i].update(u);
		}
	}
}
