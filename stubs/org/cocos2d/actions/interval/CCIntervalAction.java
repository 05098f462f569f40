// Stands in for cocos2d-android's org.cocos2d.actions.interval.CCIntervalAction (engine not rebuilt; draws nothing).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** Runs over duration seconds: each step calls update(elapsed / duration), ending with update(1). */
public abstract class CCIntervalAction extends CCFiniteTimeAction implements Cloneable {
	protected float elapsed;

	protected CCIntervalAction(float d) {
		duration = d;
	}

	public float getElapsed() {
		return elapsed;
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		elapsed = 0;
	}

	@Override
	public void step(float dt) {
		elapsed += dt;
		update(duration <= 0 ? 1 : Math.max(0, Math.min(1, elapsed / duration)));
	}

	@Override
	public boolean isDone() {
		return elapsed >= duration;
	}

	/** A shallow copy with the same settings; its state is set again when it starts. */
	public CCIntervalAction copy() {
		try {
			return (CCIntervalAction) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public CCIntervalAction reverse() {
		throw new UnsupportedOperationException(getClass().getName() + " has no reverse");
	}
}
