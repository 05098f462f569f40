// Stands in for cocos2d-android's org.cocos2d.actions.ease.CCEaseInOut (engine not rebuilt; draws nothing).
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseInOut extends CCEaseAction {
	private final float rate;

	protected CCEaseInOut(CCIntervalAction action, float r) {
		super(action);
		rate = r;
	}

	public static CCEaseInOut action(CCIntervalAction action, float rate) {
		return new CCEaseInOut(action, rate);
	}

	@Override
	float ease(float t) {
		t *= 2;
		if (t < 1)
			return 0.5f * (float) Math.pow(t, rate);
		return 1 - 0.5f * (float) Math.pow(2 - t, rate);
	}
}
