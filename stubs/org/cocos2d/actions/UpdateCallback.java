// Stands in for cocos2d-android's org.cocos2d.actions.UpdateCallback (engine not rebuilt; draws nothing).
package org.cocos2d.actions;

public interface UpdateCallback {
	void update(float dt);
}
