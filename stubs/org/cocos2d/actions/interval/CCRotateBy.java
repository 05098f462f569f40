// Stands in for cocos2d-android's org.cocos2d.actions.interval.CCRotateBy (engine not rebuilt; draws nothing).
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

/** Turns the node by an angle in degrees, clockwise. */
public class CCRotateBy extends CCIntervalAction {
	private final float angle;
	private float startAngle;

	protected CCRotateBy(float d, float deg) {
		super(d);
		angle = deg;
	}

	/**
	 * reverse() throws here; the engine's turns by the negated angle.
	 */
	public static CCRotateBy action(float d, float deg) {
		return new CCRotateBy(d, deg);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		startAngle = aTarget.getRotation();
	}

	@Override
	public void update(float t) {
		target.setRotation(startAngle + angle * t);
	}
}
