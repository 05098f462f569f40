/*
 * Places each FGButton kind on a layer in a running scene and sends MotionEvents through a fresh
 * CCGLSurfaceView. Every button is built with this test and the selector name "onTap", so taps
 * records which button fired and in what order. The second test does the same for a full-screen
 * button inside FGScrollLayer.
 */
package com.cymemex.cocos2d.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.cymemex.cocos2d.extensions.scroll.FGScrollLayer;

import android.app.Activity;
import android.view.MotionEvent;

@RunWith(RobolectricTestRunner.class)
public class FGButtonTest {
	/**
	 * Holds the sender of every fired tap in order; assertions read its size and entries.
	 */
	public final List<Object> taps = new ArrayList<Object>();
	private CCGLSurfaceView view;

	public void onTap(Object sender) {
		taps.add(sender);
	}

	/** Touch at design point (x, y) of the 800x480 screen. */
	private void touch(int action, float x, float y) {
		// Android views measure y downward, so design y 200 becomes view y 280.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 480 - y, 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A fresh director view, and an empty scene to run on it. */
	private CCScene newScene(CCDirector director) {
		// Ending the director and attaching a new view sends touches only to this test's scene.
		director.end();
		view = new CCGLSurfaceView(Robolectric.buildActivity(Activity.class).setup().get());
		director.attachInView(view);
		return CCScene.node();
	}

	@Test
	public void buttonsFireTheirSelectorOncePerTapInsideAndSwapImagesWhilePressed() {
		CCDirector director = CCDirector.sharedDirector();
		CCScene scene = newScene(director);
		CCLayer layer = CCLayer.node();
		scene.addChild(layer);
		// The file and texture buttons share these images; the texture button gets them through
		// the texture cache.
		String nor = "main/main_btn_start_nor.png", press = "main/main_btn_start_press.png";
		FGButtonImageFile file = new FGButtonImageFile(nor, press, this, "onTap");
		file.setPosition(200, 200);
		FGButtonLabel label = new FGButtonLabel("Go", "font/Cookies.ttf", 20, this, "onTap");
		label.setPosition(600, 100);
		FGButtonImageTexture tex = new FGButtonImageTexture(CCTextureCache.sharedTextureCache().addImage(nor),
				CCTextureCache.sharedTextureCache().addImage(press), this, "onTap");
		tex.setPosition(600, 400);
		// At the button's default position, a tap at 25,25 falls inside this 50 by 50 button.
		FGButtonClear clear = new FGButtonClear(CGSize.make(50, 50), this, "onTap");
		clear.setBackgroundColor(ccColor3B.ccRED);
		layer.addChild(file);
		layer.addChild(label);
		layer.addChild(tex);
		layer.addChild(clear);
		director.runWithScene(scene);

		touch(MotionEvent.ACTION_DOWN, 200, 200);
		// The cache hands back the same texture for a path, so assertSame can tell the pressed
		// image from the normal one.
		assertSame(CCTextureCache.sharedTextureCache().addImage(press), file.getTexture());
		touch(MotionEvent.ACTION_UP, 200, 200);
		assertSame(CCTextureCache.sharedTextureCache().addImage(nor), file.getTexture());
		tap(600, 100);
		tap(600, 400);
		tap(25, 25);
		// The file, label, texture and clear buttons each fired once, in that order.
		assertEquals(4, taps.size());
		assertSame(file, taps.get(0));
		assertSame(clear, taps.get(3));
		assertEquals("Go", label.getString());
		// A label built with a colour but no target or selector gets a colorLayer sized to its
		// content.
		FGButtonLabel colored = new FGButtonLabel("Go", "font/Cookies.ttf", 20, ccColor4B.ccc4(255, 0, 0, 255), null, null);
		assertTrue(colored.getContentSize().width > 0);
		assertEquals(colored.getContentSize().width, colored.colorLayer.getContentSize().width, 0f);
		assertEquals(colored.getContentSize().height, colored.colorLayer.getContentSize().height, 0f);

		// Pressing, moving away and releasing back on the button fires nothing. Neither does a tap
		// while disabled, so the count stays 4.
		touch(MotionEvent.ACTION_DOWN, 200, 200);
		touch(MotionEvent.ACTION_MOVE, 400, 300);
		touch(MotionEvent.ACTION_UP, 200, 200);
		file.setEnabled(false);
		tap(200, 200);
		file.setEnabled(true);
		assertEquals(4, taps.size());

		// Taking the layer out and adding it back must still give one call per tap, 5 in all.
		scene.removeChild(layer, false);
		scene.addChild(layer);
		tap(200, 200);
		assertEquals(5, taps.size());
	}

	@Test
	public void cellButtonOfAReenteredScrollLayerFiresOncePerTap() {
		CCDirector director = CCDirector.sharedDirector();
		CCScene scene = newScene(director);
		FGScrollLayer scroll = new FGScrollLayer(CGRect.make(0, 0, 800, 480), FGScrollLayer.SCROLL_DIRECTION_HORIZONTAL, false);
		FGButtonClear cell = new FGButtonClear(CGSize.make(800, 480), this, "onTap");
		cell.setPosition(400, 240);
		scroll.addChild(cell, 0, 0);
		scene.addChild(scroll);
		director.runWithScene(scene);
		// After the scene has run, removing and re-adding the scroll layer must leave the cell
		// firing once per tap, not once per entry.
		scene.removeChild(scroll, false);
		scene.addChild(scroll);
		tap(400, 240);
		assertEquals(1, taps.size());
	}
}
