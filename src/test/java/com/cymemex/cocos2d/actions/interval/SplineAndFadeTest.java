/*
 * Runs spline and fade actions on a sprite in a scene driven by CCDirector.mainLoop at 1/60 s per
 * frame, and checks positions and opacity midway and at the end.
 */
package com.cymemex.cocos2d.actions.interval;

import static org.junit.Assert.assertEquals;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplineAndFadeTest {
	/**
	 * Stopping earlier actions first leaves one action in charge of the node; each frame is 1/60
	 * s, so frames/60 seconds pass.
	 */
	private static void run(CCSprite node, CCAction action, int frames) {
		node.stopAllActions();
		node.runAction(action);
		for (int i = 0; i < frames; i++)
			CCDirector.sharedDirector().mainLoop(1 / 60f);
	}

	private static String pos(CCSprite node) {
		return Math.round(node.getPosition().x) + "," + Math.round(node.getPosition().y);
	}

	private static FGPointArray points(float... xy) {
		FGPointArray a = new FGPointArray();
		for (int i = 0; i < xy.length; i += 2)
			a.addControlPoint(CGPoint.ccp(xy[i], xy[i + 1]));
		return a;
	}

	@Test
	public void splinesPassTheirPointsInTimeAndFadesEndAtTheirOpacity() {
		// end discards any scene left on the shared director by another test.
		CCDirector.sharedDirector().end();
		CCScene scene = CCScene.node();
		CCSprite node = new CCSprite();
		scene.addChild(node);
		CCDirector.sharedDirector().runWithScene(scene);

		// Thirty frames of a one-second spline reach halfway, where the evenly spaced middle point
		// x 100 lies.
		run(node, FGCatmullRomTo.action(1, points(0, 0, 100, 0, 200, 0)), 30);
		assertEquals(100f, node.getPosition().x, 1f);
		// Ten frames exceed 0.1 s, so the action has finished at its last point.
		run(node, FGCatmullRomTo.action(0.1f, points(200, 0, 50, 40)), 10);
		assertEquals("50,40", pos(node));

		node.setPosition(10, 10);
		FGCardinalSplineBy by = FGCatmullRomBy.action(0.5f, points(0, 0, 50, 0, 50, 50));
		run(node, by.copy(), 40);
		// By adds its points to the start: 10,10 plus the last point 50,50 gives 60,60, and
		// reverse brings the node back to 10,10.
		assertEquals("60,60", pos(node));
		run(node, by.reverse(), 40);
		assertEquals("10,10", pos(node));

		// Each fade runs 20 frames, past its 0.2 s; the reversed fade ends back at opacity 200.
		run(node, FGFadeOut.action(0.2f, 200), 20);
		assertEquals(0, node.getOpacity());
		run(node, FGFadeOut.action(0.2f, 200).reverse(), 20);
		assertEquals(200, node.getOpacity());
	}
}
