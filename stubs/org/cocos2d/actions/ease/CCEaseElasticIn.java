// Stands in for cocos2d-android's org.cocos2d.actions.ease.CCEaseElasticIn (engine not rebuilt; draws nothing).
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseElasticIn extends CCEaseAction {
	private final float period;

	protected CCEaseElasticIn(CCIntervalAction action, float p) {
		super(action);
		period = p;
	}

	public static CCEaseElasticIn action(CCIntervalAction action, float period) {
		return new CCEaseElasticIn(action, period);
	}

	@Override
	float ease(float t) {
		if (t == 0 || t >= 1)
			return t;
		t -= 1;
		return -(float) (Math.pow(2, 10 * t) * Math.sin((t - period / 4) * Math.PI * 2 / period));
	}
}
