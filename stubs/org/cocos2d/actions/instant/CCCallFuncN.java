// Stands in for cocos2d-android's org.cocos2d.actions.instant.CCCallFuncN (engine not rebuilt; draws nothing).
package org.cocos2d.actions.instant;

/** Calls the target's public void selector(Object) with the node the action runs on. */
public class CCCallFuncN extends CCCallFunc {
	protected CCCallFuncN(Object t, String selector) {
		super(t, selector, new Class<?>[] { Object.class });
	}

	public static CCCallFuncN action(Object t, String selector) {
		return new CCCallFuncN(t, selector);
	}

	@Override
	public void execute() {
		call(target);
	}
}
