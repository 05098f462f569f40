// Stands in for cocos2d-android's org.cocos2d.actions.ease.CCEaseBackIn (engine not rebuilt; draws nothing).
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseBackIn extends CCEaseAction {
	protected CCEaseBackIn(CCIntervalAction action) {
		super(action);
	}

	public static CCEaseBackIn action(CCIntervalAction action) {
		return new CCEaseBackIn(action);
	}

	@Override
	float ease(float t) {
		float o = 1.70158f;
		return t * t * ((o + 1) * t - o);
	}
}
