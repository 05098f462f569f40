// Stands in for cocos2d-android's org.cocos2d.actions.instant.CCShow (engine not rebuilt; draws nothing).
package org.cocos2d.actions.instant;

public class CCShow extends CCInstantAction {
	public static CCShow action() {
		return new CCShow();
	}

	@Override
	public void update(float t) {
		target.setVisible(true);
	}
}
