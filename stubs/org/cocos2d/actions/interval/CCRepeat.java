// Stands in for cocos2d-android's org.cocos2d.actions.interval.CCRepeat (engine not rebuilt; draws nothing).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** Runs the given action (not a copy) times times, restarting it each time. */
public class CCRepeat extends CCIntervalAction {
	private final CCFiniteTimeAction other;
	private final int times;
	private int done;

	protected CCRepeat(CCFiniteTimeAction action, int n) {
		super(action.getDuration() * n);
		other = action;
		times = n;
	}

	/**
	 * reverse() throws here; the engine's repeats the reversed action the same number of times.
	 */
	public static CCRepeat action(CCFiniteTimeAction action, int times) {
		return new CCRepeat(action, times);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		done = 0;
		if (times > 0)
			other.start(aTarget);
	}

	@Override
	public void update(float t) {
		float time = t * times;
		while (done < times && (t >= 1 || time >= done + 1)) {
			other.update(1);
			if (++done < times)
				other.start(target);
		}
		if (done < times)
			other.update(time - done);
	}
}
