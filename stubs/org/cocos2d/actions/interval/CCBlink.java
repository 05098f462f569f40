// Stands in for cocos2d-android's org.cocos2d.actions.interval.CCBlink (engine not rebuilt; draws nothing).
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

/** Toggles visibility blinks times; at the end the node is as visible as at the start. */
public class CCBlink extends CCIntervalAction {
	private final int times;
	private boolean originalVisible;

	protected CCBlink(float d, int blinks) {
		super(d);
		times = blinks;
	}

	public static CCBlink action(float d, int blinks) {
		return new CCBlink(d, blinks);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		originalVisible = aTarget.getVisible();
	}

	@Override
	public void update(float t) {
		if (t >= 1) {
			target.setVisible(originalVisible);
			return;
		}
		float slice = 1f / times;
		target.setVisible(t % slice > slice / 2);
	}
}
