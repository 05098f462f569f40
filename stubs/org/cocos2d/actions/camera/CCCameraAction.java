// Stands in for cocos2d-android's org.cocos2d.actions.camera.CCCameraAction: keeps the target camera's starting centre for subclasses.
package org.cocos2d.actions.camera;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCCameraAction extends CCIntervalAction {
	protected float centerXOrig, centerYOrig;

	protected CCCameraAction(float duration) {
		super(duration);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		float[] x = new float[1];
		float[] y = new float[1];
		float[] z = new float[1];
		aTarget.getCamera().getCenter(x, y, z);
		centerXOrig = x[0];
		centerYOrig = y[0];
	}
}
