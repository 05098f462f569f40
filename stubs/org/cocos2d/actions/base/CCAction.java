// Stands in for cocos2d-android's org.cocos2d.actions.base.CCAction (engine not rebuilt; draws nothing).
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
	protected CCNode target;
	private int tag = -1;

	/** Binds the action to its node; the action manager calls it when the action is run. */
	public void start(CCNode aTarget) {
		target = aTarget;
	}

	/** Advances by dt seconds of the director's tick. */
	public abstract void step(float dt);

	public abstract boolean isDone();

	public int getTag() {
		return tag;
	}

	public void setTag(int t) {
		tag = t;
	}
}
