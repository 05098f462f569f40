/*
 * Loads every stage SVG into GamePlayManager through SvgLoader, then walks stages 1 to 10. For
 * each stage it checks the stage's flags and each object's body definition, looked up by the
 * object's image file. Targets also need a body for their file with "_cap" put before ".png".
 */
package com.cymemex.beans.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.game.StageInfo;

/**
 * The shipped res/raw stage files parse through SvgLoader into stages whose objects have bodies.
 */
@RunWith(RobolectricTestRunner.class)
public class StageFilesTest {

	@Test
	public void everyStageParsesWithBodiesForItsObjects() {
		SvgLoader.getInstance().load(RuntimeEnvironment.getApplication());
		GamePlayManager mgr = GamePlayManager.getInstance();
		// object types each stage must hold: tutorial, bumper + move bar, teleport + raiser, valve,
		// two player beakers, bumper on a move bar, slanted bumper, target moving by itself, plain
		int[][] types = {{0, 6}, {0, 1, 2}, {0, 4, 5}, {0, 3}, {0}, {0, 1, 2}, {0, 2}, {0, 1}, {0}, {0}};
		// Row n − 1 of types lists the object types stage n must contain; other types may appear
		// as well.
		for(int n = 1; n <= types.length; n++) {
			StageInfo info = mgr.getStageInfo(n);
			assertNotNull("stage" + n, info);
			assertTrue(info.getLiquidNumber() > 0);
			assertEquals(n == 1, info.isTutorialStage());
			HashSet<Integer> seen = new HashSet<Integer>();
			int targets = 0, sources = 0;
			for(ObjectCreateDef def : info.getObjectDefList()) {
				seen.add(def.objectType);
				// Sources are counted before the type 6 skip, and each stage needs exactly one own
				// beaker that holds liquid.
				if(def.isMine && def.liquidNum > 0) sources++;
				// Type 6 objects are not looked up for a body.
				if(def.objectType == 6) continue;
				BodyCreateDef body = mgr.getBodyDef(def.file);
				assertNotNull("body of " + def.file, body);
				assertFalse(body.linePathList.isEmpty());
				// A target is any object with clear terms that is not the player's.
				if(def.clearTerms != null && !def.isMine) {
					targets++;
					assertNotNull(mgr.getBodyDef(def.file.replace(".png", "_cap.png")));
				}
			}
			for(int t : types[n - 1]) assertTrue("stage" + n + " type " + t, seen.contains(t));
			assertTrue(targets > 0);
			assertEquals("stage" + n, 1, sources);
		}
		// stage 4 mixes two colours in its target
		for(ObjectCreateDef def : mgr.getStageInfo(4).getObjectDefList()) {
			// Terms are joined by "&", so a two-colour target splits into two.
			if(def.clearTerms != null) assertEquals(2, def.clearTerms.split("&").length);
		}
		// stage 5 has a second, empty player beaker, listed first; stage 8's target moves by itself
		ObjectCreateDef first = mgr.getStageInfo(5).getObjectDefList().get(0);
		// Its liquidNum of 0 keeps it out of the source count, which leaves one.
		assertTrue(first.isMine && first.liquidNum == 0);
		assertEquals(2, mgr.getStageInfo(8).getObjectDefList().get(1).move);
		// Only ten stages ship, so stage 11 is absent.
		assertNull(mgr.getStageInfo(11));
	}
}
