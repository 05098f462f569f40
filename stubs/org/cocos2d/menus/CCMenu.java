// Stands in for cocos2d-android's org.cocos2d.menus.CCMenu: a layer holding menu items (CCBReader makes empty ones).
package org.cocos2d.menus;

import org.cocos2d.layers.CCLayer;

public class CCMenu extends CCLayer {
	/**
	 * Takes no touches here; the engine's menu activates touched items.
	 */
	public static CCMenu menu() {
		return new CCMenu();
	}
}
