/*
 * Feeds SvgLoader.parse an SVG string, then reads the resulting stage back from GamePlayManager
 * under the number given by the group's id, here 77.
 */
package com.cymemex.beans.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.game.StageInfo;

@RunWith(RobolectricTestRunner.class)
public class SvgLoaderTest {
	@Test
	public void parsesStageSvgIntoStageInfoWithItsObjects() {
		// A null document must return without throwing before the real parse.
		SvgLoader.getInstance().parse(null);
		// A byte order mark, XML declaration and DOCTYPE come before the svg root and must not
		// stop parsing.
		SvgLoader.getInstance().parse("\uFEFF<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n"
				+ "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">"
				+ "<g id=\"77\" liquid_number=\"8\" clear_time=\"30\" character_pos=\"100,50\">"
				+ "<image object_type=\"0\" xlink:href=\"play/basket05.png\" x=\"200\" y=\"80\" width=\"100\" height=\"120\" mine=\"1\" color=\"0, 255, 255\"/>"
				+ "<image object_type=\"6\" xlink:href=\"play/tutorial_point.png\" x=\"230\" y=\"200\" width=\"40\" height=\"40\"/>"
				+ "<path path_type=\"1\" d=\"m 0,0 10,0\"/></g></svg>");

		StageInfo info = GamePlayManager.getInstance().getStageInfo(77);
		assertEquals(8, info.getLiquidNumber());
		assertEquals("30", info.getClearTime());
		assertEquals(50, info.getCharacterPosition().y, 0);
		// The type 6 image marks the stage as a tutorial.
		assertTrue(info.isTutorialStage());
		assertEquals(2, info.getObjectDefList().size());
		ObjectCreateDef beaker = info.getObjectDefList().get(0);
		assertEquals("play/basket05.png", beaker.file);
		// y is flipped into a 480-high screen measured from the bottom: 480 − height 120 − svg y
		// 80 = 280, the image's lower edge.
		assertEquals(480 - 120 - 80, beaker.y, 0);
		assertTrue(beaker.isMine);
		assertEquals(255, beaker.color.g);
		// The path becomes the limit line of the tutorial image, the object listed just before it.
		assertEquals("m 0,0 10,0", info.getObjectDefList().get(1).limitLine);
	}
}
