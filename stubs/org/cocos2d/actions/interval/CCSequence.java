// Stands in for cocos2d-android's org.cocos2d.actions.interval.CCSequence (engine not rebuilt; draws nothing).
package org.cocos2d.actions.interval;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** Runs the given actions (not copies) one after the other; each is started when the one before ends. */
public class CCSequence extends CCIntervalAction {
	private final CCFiniteTimeAction[] actions;
	private int current;
	private float offset;
	private boolean currentStarted;

	protected CCSequence(CCFiniteTimeAction[] list) {
		super(total(list));
		actions = list;
	}

	private static float total(CCFiniteTimeAction[] list) {
		float d = 0;
		for (CCFiniteTimeAction a : list)
			d += a.getDuration();
		return d;
	}

	/**
	 * reverse() throws here, unlike the engine, whose reverse runs the reversed actions in the
	 * opposite order.
	 */
	public static CCSequence actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
		CCFiniteTimeAction[] list = new CCFiniteTimeAction[rest.length + 1];
		list[0] = first;
		System.arraycopy(rest, 0, list, 1, rest.length);
		return new CCSequence(list);
	}

	public static CCSequence actions(ArrayList<CCFiniteTimeAction> list) {
		return new CCSequence(list.toArray(new CCFiniteTimeAction[0]));
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		current = 0;
		offset = 0;
		currentStarted = false;
	}

	@Override
	public void update(float t) {
		float time = t * duration;
		while (current < actions.length) {
			CCFiniteTimeAction a = actions[current];
			if (!currentStarted) {
				a.start(target);
				currentStarted = true;
			}
			float d = a.getDuration();
			if (t < 1 && time < offset + d) {
				a.update((time - offset) / d);
				return;
			}
			a.update(1);
			offset += d;
			current++;
			currentStarted = false;
		}
	}
}
