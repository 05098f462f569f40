// Stands in for cocos2d-android's org.cocos2d.actions.ease.CCEaseBounceIn (engine not rebuilt; draws nothing).
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseBounceIn extends CCEaseAction {
	protected CCEaseBounceIn(CCIntervalAction action) {
		super(action);
	}

	public static CCEaseBounceIn action(CCIntervalAction action) {
		return new CCEaseBounceIn(action);
	}

	@Override
	float ease(float t) {
		return 1 - bounce(1 - t);
	}
}
