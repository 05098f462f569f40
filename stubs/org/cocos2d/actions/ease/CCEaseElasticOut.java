// Stands in for cocos2d-android's org.cocos2d.actions.ease.CCEaseElasticOut (engine not rebuilt; draws nothing).
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseElasticOut extends CCEaseAction {
	private final float period;

	protected CCEaseElasticOut(CCIntervalAction action, float p) {
		super(action);
		period = p;
	}

	public static CCEaseElasticOut action(CCIntervalAction action, float period) {
		return new CCEaseElasticOut(action, period);
	}

	public static CCEaseElasticOut action(CCIntervalAction action) {
		return new CCEaseElasticOut(action, 0.3f);
	}

	@Override
	float ease(float t) {
		if (t == 0 || t >= 1)
			return t;
		return elastic(t, period) + 1;
	}
}
