// Stands in for cocos2d-android's org.cocos2d.actions.ease.CCEaseBackOut (engine not rebuilt; draws nothing).
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseBackOut extends CCEaseAction {
	protected CCEaseBackOut(CCIntervalAction action) {
		super(action);
	}

	public static CCEaseBackOut action(CCIntervalAction action) {
		return new CCEaseBackOut(action);
	}

	@Override
	float ease(float t) {
		float o = 1.70158f;
		t -= 1;
		return t * t * ((o + 1) * t + o) + 1;
	}
}
