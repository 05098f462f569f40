// Stands in for cocos2d-android's org.cocos2d.actions.base.CCFiniteTimeAction (engine not rebuilt; draws nothing).
package org.cocos2d.actions.base;

public abstract class CCFiniteTimeAction extends CCAction {
	protected float duration;

	public float getDuration() {
		return duration;
	}

	/** Shows the state at t of the action's time, from 0 (start) to 1 (end). */
	public abstract void update(float t);
}
