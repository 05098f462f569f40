// Stands in for cocos2d-android's org.cocos2d.actions.ease.CCEaseAction (engine not rebuilt; draws nothing).
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

/** Runs the wrapped action over the same time, with its time t reshaped by ease(t). */
public class CCEaseAction extends CCIntervalAction {
	protected CCIntervalAction other;

	protected CCEaseAction(CCIntervalAction action) {
		super(action.getDuration());
		other = action;
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		other.start(aTarget);
	}

	@Override
	public void update(float t) {
		other.update(ease(t));
	}

	float ease(float t) {
		return t;
	}

	static float bounce(float t) {
		if (t < 1 / 2.75f)
			return 7.5625f * t * t;
		if (t < 2 / 2.75f) {
			t -= 1.5f / 2.75f;
			return 7.5625f * t * t + 0.75f;
		}
		if (t < 2.5f / 2.75f) {
			t -= 2.25f / 2.75f;
			return 7.5625f * t * t + 0.9375f;
		}
		t -= 2.625f / 2.75f;
		return 7.5625f * t * t + 0.984375f;
	}

	static float elastic(float t, float period) {
		return (float) (Math.pow(2, -10 * t) * Math.sin((t - period / 4) * Math.PI * 2 / period));
	}
}
