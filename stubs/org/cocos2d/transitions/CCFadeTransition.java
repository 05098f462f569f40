// Stands in for cocos2d-android's org.cocos2d.transitions.CCFadeTransition: a scene that, once its time has passed, makes the incoming scene the running one.
package org.cocos2d.transitions;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.ccColor3B;

public class CCFadeTransition extends CCScene {
	private final float duration;
	private final CCScene inScene;

	protected CCFadeTransition(float duration, CCScene scene) {
		this.duration = duration;
		this.inScene = scene;
	}

	/** The colour is only what the screen fades through. */
	public static CCFadeTransition transition(float duration, CCScene scene, ccColor3B color) {
		return new CCFadeTransition(duration, scene);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		schedule("finishTransition", duration);
	}

	public void finishTransition(float dt) {
		unschedule("finishTransition");
		CCDirector.sharedDirector().replaceScene(inScene);
	}
}
