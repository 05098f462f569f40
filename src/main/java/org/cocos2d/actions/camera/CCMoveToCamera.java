/*
 * Camera action that slides the camera's center and eye together in x and y. It moves them from
 * the center held at start to endPosition over the duration, and both z values stay as they were.
 */
package org.cocos2d.actions.camera;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCCamera;
import org.cocos2d.types.CGPoint;

public class CCMoveToCamera extends CCCameraAction {

	private CGPoint endPosition;
	private CGPoint delta;
	
	public CCMoveToCamera(float duration, CGPoint pos) {
        super(duration);
        // Copies the point, so later changes to the caller's point do not move the target.
        endPosition = CGPoint.make(pos.x, pos.y);
	}
	
	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		// Computed here because centerXOrig and centerYOrig are set by super.start. Example: start
		// center (10, 20) and end (110, 20) give delta (100, 0), so at t = 0.5 the center is (60,
		// 20).
		delta = CGPoint.ccp( endPosition.x - centerXOrig, endPosition.y - centerYOrig );
	}
	
	@Override
    public void update(float t) {
       float[] centerX = new float[1];
       float[] centerY = new float[1];
       float[] centerZ = new float[1];
       float[] eyeX = new float[1];
       float[] eyeY = new float[1];
       float[] eyeZ = new float[1];
       
       CCCamera cam = target.getCamera(); 
       cam.getCenter(centerX, centerY, centerZ);
       cam.getEye(eyeX, eyeY, eyeZ);
       
       CGPoint p = CGPoint.ccp( (centerXOrig + delta.x * t), (centerYOrig + delta.y * t) );
       cam.setCenter(p.x, p.y, centerZ[0] );
       // Giving the eye the same x and y as the center keeps the camera looking straight along the
       // z axis.
       cam.setEye(p.x, p.y, eyeZ[0]);
	}
}
