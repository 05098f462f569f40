// Stands in for cocos2d-android's org.cocos2d.actions.interval.CCRotateTo (engine not rebuilt; draws nothing).
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

/** Turns the node to an angle in degrees the short way round. */
public class CCRotateTo extends CCIntervalAction {
	private final float dstAngle;
	private float startAngle, diff;

	protected CCRotateTo(float d, float deg) {
		super(d);
		dstAngle = deg;
	}

	public static CCRotateTo action(float d, float deg) {
		return new CCRotateTo(d, deg);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		startAngle = aTarget.getRotation() % 360;
		diff = dstAngle - startAngle;
		if (diff > 180)
			diff -= 360;
		if (diff < -180)
			diff += 360;
	}

	@Override
	public void update(float t) {
		target.setRotation(startAngle + diff * t);
	}
}
