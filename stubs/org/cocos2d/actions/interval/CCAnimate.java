// Stands in for cocos2d-android's org.cocos2d.actions.interval.CCAnimate: shows an animation's frames on a sprite over its duration.
package org.cocos2d.actions.interval;

import java.util.List;

import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;

public class CCAnimate extends CCIntervalAction {
	private final CCAnimation animation;
	private final boolean restoreOriginalFrame;
	private CCSpriteFrame originalFrame;

	protected CCAnimate(CCAnimation animation, boolean restoreOriginalFrame) {
		super(animation.frames().size() * animation.getDelay());
		this.animation = animation;
		this.restoreOriginalFrame = restoreOriginalFrame;
	}

	public static CCAnimate action(CCAnimation animation) {
		return new CCAnimate(animation, true);
	}

	public static CCAnimate action(CCAnimation animation, boolean restoreOriginalFrame) {
		return new CCAnimate(animation, restoreOriginalFrame);
	}

	@Override
	public CCAnimate copy() {
		return new CCAnimate(animation, restoreOriginalFrame);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		originalFrame = ((CCSprite) target).displayedFrame();
	}

	/** Frame i of n shows while t is in [i/n, (i+1)/n); the end restores the original frame if asked. */
	@Override
	public void update(float t) {
		List<CCSpriteFrame> frames = animation.frames();
		CCSprite sprite = (CCSprite) target;
		// At t = 1 the original frame is put back here in update, while cocos2d shows the last
		// frame then and restores the original in stop().
		if (t >= 1 && restoreOriginalFrame)
			sprite.setDisplayFrame(originalFrame);
		else if (!frames.isEmpty())
			sprite.setDisplayFrame(frames.get(Math.min((int) (t * frames.size()), frames.size() - 1)));
	}
}
