/*
 * Interval action that turns its target from whatever rotation it has when started to a fixed
 * angle, interpolating linearly over the duration.
 */
package com.cymemex.template.CCBReader;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public class CCBRotateTo extends CCIntervalAction {
	private float dstAngle_;
	private float startAngle_;
	private float diffAngle_;

	protected CCBRotateTo(float duration) {
		super(duration);
	}

	private CCBRotateTo(float duration, float angle) {
		this(duration);
		dstAngle_ = angle;
	}

	public static CCBRotateTo action(float duration, float angle) {
		return new CCBRotateTo(duration, angle);
	}

	@Override
	public CCBRotateTo copy() {
		return new CCBRotateTo(duration, dstAngle_);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		startAngle_ = target.getRotation();
		// Computed at start, not at construction: from 30 to 90 gives a diff of 60, so t=0.5 sets
		// 60.
		diffAngle_ = dstAngle_ - startAngle_;
	}

	@Override
	public void update(float t) {
		// target rotation
		target.setRotation(startAngle_ + (diffAngle_ * t));
	}

}
