// Stands in for cocos2d-android's org.cocos2d.transitions.CCFadeTransition: a scene that enters the incoming scene
// at once and, once its time has passed, makes it the running one and exits the outgoing scene.
package org.cocos2d.transitions;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.ccColor3B;

/**
 * Nothing is faded or drawn between the two scenes; the switch happens once the duration has
 * passed.
 */
public class CCFadeTransition extends CCScene {
	private final float duration;
	private final CCScene inScene;
	private final CCScene outScene;

	protected CCFadeTransition(float duration, CCScene scene) {
		this.duration = duration;
		this.inScene = scene;
		this.outScene = CCDirector.sharedDirector().getRunningScene();
	}

	/** The colour is only what the screen fades through. */
	public static CCFadeTransition transition(float duration, CCScene scene, ccColor3B color) {
		return new CCFadeTransition(duration, scene);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		inScene.onEnter();
		schedule("finishTransition", duration);
	}

	@Override
	public void onExit() {
		super.onExit();
		if (outScene != null) {
			outScene.onExit();
			outScene.cleanup();
		}
		inScene.onEnterTransitionDidFinish();
	}

	public void finishTransition(float dt) {
		unschedule("finishTransition");
		CCDirector.sharedDirector().replaceScene(inScene);
	}
}
