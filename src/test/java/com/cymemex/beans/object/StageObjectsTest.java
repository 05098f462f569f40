/*
 * Builds small stages from inline SVG, loads them with SvgLoader, starts them through GameScene
 * and ticks the cocos2d director by hand at 60 frames a second. It checks teleports, colour
 * raisers, valves, move bars and beaker selection. setUp attaches a new activity's GL view and
 * init, and tearDown ends the director, so no scene carries between tests. play parses, starts the
 * stage id and runs 1.5 seconds before handing back GamePlayLayer.
 */
package com.cymemex.beans.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;

import com.cymemex.beans.Starter;
import com.cymemex.beans.game.GamePlayLayer;
import com.cymemex.beans.game.GameScene;
import com.cymemex.beans.object.beaker.Beaker;
import com.cymemex.beans.svg.SvgLoader;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Stages parsed by SvgLoader and played through GameScene and GamePlayLayer (800x480, SVG y down). */
@RunWith(RobolectricTestRunner.class)
public class StageObjectsTest {
	/**
	 * An unclosed target image element: each test appends x, y, clear_terms and the closing tag.
	 */
	private static final String TARGET = "<image object_type=\"0\" xlink:href=\"play/basket06.png\" width=\"110\" height=\"120\" ";

	@Before
	public void setUp() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CCDirector.sharedDirector().attachInView(new CCGLSurfaceView(a));
		Starter.getInstance().init(a);
	}

	@After
	public void tearDown() {
		CCDirector.sharedDirector().end();
	}

	private static GamePlayLayer play(int id, int liquids, String images) {
		// The group id is the stage id, so gameStart(id) plays the stage just parsed, with
		// liquid_number and clear_time set on the group.
		SvgLoader.getInstance().parse("<svg xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"800\" height=\"480\"><g id=\"" + id
				+ "\" liquid_number=\"" + liquids + "\" clear_time=\"30\">" + images + "</g></svg>");
		GameScene.getInstance().gameStart(id);
		run(1.5f);
		return GamePlayLayer.getInstance();
	}

	private static void run(float seconds) {
		// Runs seconds * 60 ticks of 1/60 s, so run(1.5f) is 90 ticks and run(0.1f) is 6.
		for (int i = 0; i < seconds * 60; i++) {
			CCDirector.sharedDirector().mainLoop(1 / 60f);
		}
	}

	private static Beaker target() {
		return GamePlayLayer.getInstance().getTakeBeakerList().get(0);
	}

	@Test
	public void teleportHandsGooToItsPartner() {
		GamePlayLayer layer = play(102, 1, TARGET + "x=\"535\" y=\"330\" clear_terms=\"0,255,255:1\"/>"
				+ "<image object_type=\"5\" xlink:href=\"play/object_teleport01.png\" x=\"100\" y=\"200\" width=\"60\" height=\"60\" potal=\"1\" door=\"1\"/>"
				+ "<image object_type=\"5\" xlink:href=\"play/object_teleport01.png\" x=\"560\" y=\"100\" width=\"60\" height=\"60\" potal=\"1\" door=\"2\"/>");
		// Goo created at (130, 330) reaches the target through the teleport pair within 4 seconds,
		// giving the one goo that clear_terms asks for.
		layer.createLiquid(null, CGPoint.ccp(130, 330));
		run(4);
		assertTrue(target().isResultGameClear());
	}

	@Test
	public void raiserRecoloursGooPassingThroughIt() {
		GamePlayLayer layer = play(103, 1, TARGET + "x=\"300\" y=\"330\" clear_terms=\"255,0,0:1\"/>"
				+ "<image object_type=\"4\" xlink:href=\"play/object_raiser.png\" x=\"325\" y=\"200\" width=\"60\" height=\"16\" color=\"255,0,0\"/>");
		// Goo created above the target passes the raiser and turns red, the colour the target's
		// terms require.
		layer.createLiquid(null, CGPoint.ccp(355, 330));
		run(4);
		assertTrue(ccColor3B.isEqualsToColor(ccColor3B.ccc3(255, 0, 0), layer.getLiquidList().get(0).getColor()));
		assertTrue(target().isResultGameClear());
	}

	@Test
	public void valveLetsOutItsGoo() {
		GamePlayLayer layer = play(104, 3, "<image object_type=\"0\" xlink:href=\"play/basket05.png\" x=\"100\" y=\"80\" width=\"100\" height=\"120\" liquid_num=\"1\" mine=\"1\"/>"
				+ TARGET + "x=\"300\" y=\"330\" clear_terms=\"255,0,0:2\"/>"
				+ "<image object_type=\"3\" xlink:href=\"play/object_valve.png\" x=\"325\" y=\"100\" width=\"60\" height=\"40\" liquid_num=\"2\" flow=\"1\" color=\"255,0,0\" time_delay=\"0.5\" time_idle=\"0.5\"/>");
		// Three goos in all: one from my beaker (liquid_num 1) and two let out by the valve, which
		// meet the target's count of 2.
		run(5);
		assertEquals(3, layer.getLiquidList().size());
		assertTrue(target().isResultGameClear());
	}

	@Test
	public void beakerOnAMoveBarFollowsADragAndStopsAtTheBarsEnd() {
		play(105, 0, TARGET + "x=\"250\" y=\"340\" move=\"1\" clear_terms=\"0,255,255:1\"/>"
				+ "<image object_type=\"1\" xlink:href=\"play/object_movebar.png\" x=\"100\" y=\"446\" width=\"600\" height=\"14\" direction=\"0\"/>");
		Beaker beaker = target();
		// The target's centre in SVG is x 250 + 110/2 = 305 and y 340 + 120/2 = 400. With y
		// pointing down on a 480-high screen, 400 becomes 80 in game space.
		touch(MotionEvent.ACTION_DOWN, 305);
		touch(MotionEvent.ACTION_MOVE, 355);
		run(0.1f);
		assertEquals(355, beaker.getPosition().x, 0.5f);
		// The bar spans x 100 to 700 (100 + 600), so dragging to 900 stops the beaker at 700. Its
		// physics body matches at 700/32 in body units.
		touch(MotionEvent.ACTION_MOVE, 900);
		touch(MotionEvent.ACTION_UP, 900);
		run(0.1f);
		assertEquals(700, beaker.getPosition().x, 0.5f);
		assertEquals(700, beaker.getBody().getPosition().x * 32, 0.5f);
		assertEquals(80, beaker.getPosition().y, 0.5f);
	}

	@Test
	public void tappingMyBeakerSelectsItWhenATargetIsListedFirst() {
		GamePlayLayer layer = play(106, 1, TARGET + "x=\"500\" y=\"330\" clear_terms=\"0,255,255:1\"/>"
				+ "<image object_type=\"0\" xlink:href=\"play/basket05.png\" x=\"100\" y=\"330\" width=\"100\" height=\"120\" liquid_num=\"1\" mine=\"1\"/>");
		// x 150 is my beaker's centre (100 + 100/2). Because the target is listed first, my beaker
		// is index 1 in the beaker list.
		touch(MotionEvent.ACTION_DOWN, 150);
		touch(MotionEvent.ACTION_UP, 150);
		run(0.1f);
		assertSame(layer.getBeakerList().get(1), layer.getSelectMyBeaker());
	}

	private static void touch(int action, float x) {
		// Sends a MotionEvent at (x, 400) to the GL view, with down and event times 0 and meta
		// state 0.
		CCDirector.sharedDirector().getOpenGLView().onTouchEvent(MotionEvent.obtain(0, 0, action, x, 400, 0));
	}
}
