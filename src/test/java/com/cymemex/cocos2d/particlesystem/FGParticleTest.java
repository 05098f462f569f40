/*
 * Runs particle systems in a director scene ticked at 1/60 s. The short-lived systems remove
 * themselves when done, and FGParticleHighLight moves around a target node. The highlight's
 * particles come from a timer thread and are posted to the main looper, so the test sleeps and
 * idles that looper before counting them.
 */
package com.cymemex.cocos2d.particlesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.opengl.CCTexture2D;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class FGParticleTest {
	private static void tick(float seconds) {
		// Ticks at 60 frames per second, so 0.3 s makes 18 frames.
		for (int i = 0; i < Math.round(seconds * 60); i++)
			CCDirector.sharedDirector().mainLoop(1 / 60f);
	}

	@Test
	public void systemsEndThemselvesAndHighLightCirclesItsTarget() throws Exception {
		CCDirector director = CCDirector.sharedDirector();
		director.end();
		director.attachInView(new CCGLSurfaceView(Robolectric.buildActivity(Activity.class).setup().get()));
		CCScene scene = CCScene.node();
		director.runWithScene(scene);
		CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage("particle_goo.png");
		CCNode[] systems = { new FGParticleFountain(10, tex, -300, 20, 0.5f),
				new FGParticleDragonHeartSwipe(tex, 0.5f), new FGParticleFlower(tex, 0.5f) };
		for (CCNode s : systems)
			scene.addChild(s);
		// The flower system places itself at x 400 when built.
		assertEquals(400f, systems[2].getPosition().x, 0f);
		// Each system, given 0.5 when built, is still attached at 0.3 s and removed by 0.6 s.
		tick(0.3f);
		for (CCNode s : systems)
			assertSame(scene, s.getParent());
		tick(0.3f);
		for (CCNode s : systems)
			assertNull(s.getParent());

		CCNode target = CCNode.node();
		target.setContentSize(100, 50);
		target.setPosition(100, 100);
		scene.addChild(target);
		FGParticleHighLight hl = new FGParticleHighLight(5, tex);
		scene.addChild(hl);
		hl.run(target, 30f);
		assertTrue(hl.getVisible());
		// y 150 is the target's y 100 plus its height 50.
		assertEquals(150f, hl.getPosition().y, 0f);
		// The timer hands each particle to the engine's thread, here the main looper.
		Thread.sleep(100);
		// No particle exists until the looper runs the posted work.
		assertTrue(hl.getChildren().isEmpty());
		// Allows up to 200 rounds of 10 ms for the first particle to arrive.
		for (int i = 0; i < 200 && hl.getChildren().isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, hl.getChildren().size());
		tick(10f);
		// After 10 s, x 200 is the target's x 100 plus its width 100; after 30 s the highlight is
		// back at x 100, y 150.
		assertEquals(200f, hl.getPosition().x, 0.5f);
		tick(20f);
		assertEquals(100f, hl.getPosition().x, 0.5f);
		assertEquals(150f, hl.getPosition().y, 0.5f);
		// Stopping its actions hides the highlight and removes its particles.
		hl.stopAllActions();
		assertFalse(hl.getVisible());
		assertTrue(hl.getChildren().isEmpty());
	}
}
