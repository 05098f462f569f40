// Stands in for cocos2d-android's org.cocos2d.actions.ease.CCEaseBounceOut (engine not rebuilt; draws nothing).
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseBounceOut extends CCEaseAction {
	protected CCEaseBounceOut(CCIntervalAction action) {
		super(action);
	}

	public static CCEaseBounceOut action(CCIntervalAction action) {
		return new CCEaseBounceOut(action);
	}

	@Override
	float ease(float t) {
		return bounce(t);
	}
}
