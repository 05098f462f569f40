// Stands in for cocos2d-android's org.cocos2d.actions.ease.CCEaseIn (engine not rebuilt; draws nothing).
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseIn extends CCEaseAction {
	private final float rate;

	protected CCEaseIn(CCIntervalAction action, float r) {
		super(action);
		rate = r;
	}

	public static CCEaseIn action(CCIntervalAction action, float rate) {
		return new CCEaseIn(action, rate);
	}

	@Override
	float ease(float t) {
		return (float) Math.pow(t, rate);
	}
}
