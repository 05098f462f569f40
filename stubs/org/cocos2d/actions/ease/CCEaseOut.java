// Stands in for cocos2d-android's org.cocos2d.actions.ease.CCEaseOut (engine not rebuilt; draws nothing).
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseOut extends CCEaseAction {
	private final float rate;

	protected CCEaseOut(CCIntervalAction action, float r) {
		super(action);
		rate = r;
	}

	public static CCEaseOut action(CCIntervalAction action, float rate) {
		return new CCEaseOut(action, rate);
	}

	@Override
	float ease(float t) {
		return (float) Math.pow(t, 1 / rate);
	}
}
