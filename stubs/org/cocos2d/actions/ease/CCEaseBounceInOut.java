// Stands in for cocos2d-android's org.cocos2d.actions.ease.CCEaseBounceInOut (engine not rebuilt; draws nothing).
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseBounceInOut extends CCEaseAction {
	protected CCEaseBounceInOut(CCIntervalAction action) {
		super(action);
	}

	public static CCEaseBounceInOut action(CCIntervalAction action) {
		return new CCEaseBounceInOut(action);
	}

	@Override
	float ease(float t) {
		if (t < 0.5f)
			return (1 - bounce(1 - 2 * t)) * 0.5f;
		return bounce(2 * t - 1) * 0.5f + 0.5f;
	}
}
