/*
 * Runs CCMoveToCamera on a node under the shared director and advances time with mainLoop, reading
 * the camera's center and eye after each tick. The first tick checks the half-way point of a
 * linear pan. The second checks that the move stops at its end point. Both ticks check that the
 * eye keeps the z offset it was given, so the camera pans without tilting.
 */
package org.cocos2d.actions.camera;

import static org.junit.Assert.assertArrayEquals;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCCamera;
import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCMoveToCameraTest {
	/**
	 * getCenter and getEye fill one-element out arrays, so this packs them as center x, y, z, then
	 * eye x, y, z to compare in one assertion.
	 */
	private static float[] look(CCCamera cam) {
		float[] x = new float[1], y = new float[1], z = new float[1], ex = new float[1], ey = new float[1], ez = new float[1];
		cam.getCenter(x, y, z);
		cam.getEye(ex, ey, ez);
		return new float[] { x[0], y[0], z[0], ex[0], ey[0], ez[0] };
	}

	@Test
	public void cameraPansLinearlyToItsEndWithoutTilting() {
		CCDirector.sharedDirector().end();
		CCScene scene = CCScene.node();
		CCNode node = CCNode.node();
		scene.addChild(node);
		CCDirector.sharedDirector().runWithScene(scene);
		// The eye sits 5 above the center, which stays at z 0; the move must keep that offset.
		node.getCamera().setEye(0, 0, 5);
		node.runAction(new CCMoveToCamera(0.5f, CGPoint.ccp(100, 50)));
		CCDirector.sharedDirector().mainLoop(0.25f);
		// After 0.25 s of a 0.5 s move the camera is half way: center (100 * 0.5, 50 * 0.5, 0) =
		// (50, 25, 0), and the eye shifts by the same x and y while keeping z 5.
		assertArrayEquals(new float[] { 50, 25, 0, 50, 25, 5 }, look(node.getCamera()), 0.01f);
		// 0.25 + 0.3 = 0.55 s passes the 0.5 s duration, so the camera must stop at (100, 50)
		// rather than go on to (110, 55).
		CCDirector.sharedDirector().mainLoop(0.3f);
		assertArrayEquals(new float[] { 100, 50, 0, 100, 50, 5 }, look(node.getCamera()), 0.01f);
	}
}
