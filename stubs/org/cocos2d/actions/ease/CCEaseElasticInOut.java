// Stands in for cocos2d-android's org.cocos2d.actions.ease.CCEaseElasticInOut (engine not rebuilt; draws nothing).
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseElasticInOut extends CCEaseAction {
	private final float period;

	protected CCEaseElasticInOut(CCIntervalAction action, float p) {
		super(action);
		period = p;
	}

	public static CCEaseElasticInOut action(CCIntervalAction action, float period) {
		return new CCEaseElasticInOut(action, period);
	}

	@Override
	float ease(float t) {
		if (t == 0 || t >= 1)
			return t;
		t = t * 2 - 1;
		if (t < 0)
			return -0.5f * (float) (Math.pow(2, 10 * t) * Math.sin((t - period / 4) * Math.PI * 2 / period));
		return 0.5f * elastic(t, period) + 1;
	}
}
