/*
 * Builds a running FGScrollLayer of three 800-wide pages and drives it with MotionEvents
 * dispatched through a CCGLSurfaceView attached to the director. It then reads the layer's x,
 * which is −800 × i when page i is in view.
 */
package com.cymemex.cocos2d.extensions.scroll;

import static org.junit.Assert.assertEquals;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGRect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.MotionEvent;

@RunWith(RobolectricTestRunner.class)
public class FGScrollLayerTest {
	private CCGLSurfaceView view;

	private void touch(int action, float x) {
		// Every touch sits at view y 240, with time 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 240, 0));
	}

	/** A slow swipe of steps below the drag threshold, then time for the snap animation. */
	private void swipe(float from, float to) {
		touch(MotionEvent.ACTION_DOWN, from);
		// Moves in 10-pixel steps toward to. The loop ends when x reaches to + step, so the last
		// move lands on to. The distance must be a multiple of 10, or x never equals that bound.
		float step = Math.signum(to - from) * 10;
		for (float x = from + step; x != to + step; x += step)
			touch(MotionEvent.ACTION_MOVE, x);
		touch(MotionEvent.ACTION_UP, to);
		settle();
	}

	/**
	 * Thirty frames give half a second for the snap.
	 */
	private static void settle() {
		for (int i = 0; i < 30; i++)
			CCDirector.sharedDirector().mainLoop(1 / 60f);
	}

	/** Three 800x480 pages in a running horizontal layer. */
	private FGScrollLayer run(boolean sliding) {
		CCDirector director = CCDirector.sharedDirector();
		// Ending the director and attaching a fresh view keeps this test's touches apart from
		// director state left by an earlier test.
		director.end();
		view = new CCGLSurfaceView(Robolectric.buildActivity(Activity.class).setup().get());
		director.attachInView(view);
		FGScrollLayer layer = new FGScrollLayer(CGRect.make(0, 0, 800, 480), FGScrollLayer.SCROLL_DIRECTION_HORIZONTAL, sliding);
		for (int i = 0; i < 3; i++) {
			CCNode page = CCNode.node();
			page.setContentSize(800, 480);
			page.setAnchorPoint(0.5f, 0.5f);
			// Centres at 400, 1200 and 2000 set the pages side by side.
			page.setPosition(400 + 800 * i, 240);
			layer.addChild(page, 0, i);
		}
		CCScene scene = CCScene.node();
		scene.addChild(layer);
		director.runWithScene(scene);
		return layer;
	}

	@Test
	public void swipeAndArrowsPageCellByCell() {
		FGScrollLayer layer = run(false);
		// A 250-pixel swipe left goes to page 1. The following 100-pixel swipe the other way snaps
		// back to page 1.
		swipe(600, 350);
		assertEquals(-800f, layer.getPosition().x, 0.5f);
		swipe(600, 500);
		assertEquals(-800f, layer.getPosition().x, 0.5f);
		// A 250-pixel swipe right returns to page 0, and repeating it at the first page stays
		// there.
		swipe(200, 450);
		assertEquals(0f, layer.getPosition().x, 0.5f);
		swipe(200, 450);
		assertEquals(0f, layer.getPosition().x, 0.5f);

		// At page 0 there is no previous cell. moveToNextCell returns the page it moves to, which
		// carries its index as tag.
		assertEquals(null, layer.moveToPrevCell());
		assertEquals(1, layer.moveToNextCell().getTag());
		settle();
		assertEquals(2, layer.moveToNextCell().getTag());
		settle();
		assertEquals(-1600f, layer.getPosition().x, 0.5f);
		assertEquals(null, layer.moveToNextCell());
	}

	@Test
	public void slidingWithoutBouncesGlidesOnThenFocusesACell() {
		FGScrollLayer layer = run(true);
		// With sliding on and bounces off, two more settles give the glide time, and the layer
		// still comes to rest on page 1.
		layer.setBounces(false);
		swipe(600, 350);
		settle();
		settle();
		assertEquals(-800f, layer.getPosition().x, 0.5f);
	}
}
