// Stands in for cocos2d-android's org.cocos2d.actions.ease.CCEaseBackInOut (engine not rebuilt; draws nothing).
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseBackInOut extends CCEaseAction {
	protected CCEaseBackInOut(CCIntervalAction action) {
		super(action);
	}

	public static CCEaseBackInOut action(CCIntervalAction action) {
		return new CCEaseBackInOut(action);
	}

	@Override
	float ease(float t) {
		float o = 1.70158f * 1.525f;
		t *= 2;
		if (t < 1)
			return t * t * ((o + 1) * t - o) / 2;
		t -= 2;
		return t * t * ((o + 1) * t + o) / 2 + 1;
	}
}
