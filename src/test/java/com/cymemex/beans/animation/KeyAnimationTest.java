/*
 * Loads a key animation from asset XML together with its sprite frames, runs it under a node in a
 * live cocos2d scene and ticks the director by hand. It checks the animated values and that
 * stopping the action leaves a moved sprite alone.
 */
package com.cymemex.beans.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class KeyAnimationTest {
	@Test
	public void animationFromAssetXmlRunsOnItsSprites() {
		CCDirector director = CCDirector.sharedDirector();
		// end() before attachInView clears director state left by an earlier run.
		director.end();
		director.attachInView(new CCGLSurfaceView(Robolectric.buildActivity(Activity.class).setup().get()));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("keyani_test.plist");
		KeyAnimationData data = KeyAnimationCache.getInstance().addAnimation("keyani_test.xml");
		// A second add of the same file name returns the cached data object.
		assertSame(data, KeyAnimationCache.getInstance().addAnimation("keyani_test.xml"));

		CCScene scene = CCScene.node();
		CCNode parent = CCNode.node();
		scene.addChild(parent);
		director.runWithScene(scene);
		KeyAnimationUtils.runKeyAniSpriteAction(parent, data);
		KeyAniSprite a = data.getSpriteByTag(1), b = data.getSpriteByTag(2);
		assertSame(data, KeyAnimationUtils.getKeyAnimationData(b));
		assertEquals(100f, parent.getContentSize().width, 0f);
		// Sprite 2 is placed under sprite 1, not under the parent node.
		assertSame(a, b.getParent());
		// 70 ticks of 1/60 s is about 1.17 seconds, after which sprite 1 sits at x 60, opacity 100
		// and rotation 90.
		for (int i = 0; i < 70; i++)
			director.mainLoop(1 / 60f);
		assertEquals(60f, a.getPosition().x, 0.01f);
		assertEquals(100, a.getOpacity());
		assertEquals(90f, a.getRotation(), 0.01f);

		KeyAnimationUtils.stopKeyAniSpriteAction(data.getSpriteList());
		a.setPosition(0, 0);
		// After stopping, a sprite set to x 0 stays there through 0.3 seconds of ticks, so no
		// action still moves it.
		director.mainLoop(0.3f);
		assertEquals(0f, a.getPosition().x, 0f);
	}
}
