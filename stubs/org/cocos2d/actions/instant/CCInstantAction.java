// Stands in for cocos2d-android's org.cocos2d.actions.instant.CCInstantAction (engine not rebuilt; draws nothing).
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCFiniteTimeAction;

/** Takes no time: its first step calls update(1) and it is done. */
public abstract class CCInstantAction extends CCFiniteTimeAction implements Cloneable {
	protected CCInstantAction() {
	}

	@Override
	public void step(float dt) {
		update(1);
	}

	@Override
	public boolean isDone() {
		return true;
	}

	public CCInstantAction copy() {
		try {
			return (CCInstantAction) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
