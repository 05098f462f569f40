// Stands in for cocos2d-android's org.cocos2d.actions.instant.CCHide (engine not rebuilt; draws nothing).
package org.cocos2d.actions.instant;

public class CCHide extends CCInstantAction {
	public static CCHide action() {
		return new CCHide();
	}

	@Override
	public void update(float t) {
		target.setVisible(false);
	}
}
