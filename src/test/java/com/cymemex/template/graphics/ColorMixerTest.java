/*
 * Checks ColorMixer with fixed values. Mixing yellow (255,255,0) and blue (0,0,255) as goo gives
 * green (0,127,0). RGB (0,200,100) maps to RYB (0,100,150) and back unchanged. CMYK conversion
 * round-trips an orange (255,128,0) and pure black.
 */
package com.cymemex.template.graphics;

import static org.junit.Assert.assertArrayEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2d.types.ccColor3B;
import org.junit.Test;

public class ColorMixerTest {
	/**
	 * Flattening to an int array lets assertArrayEquals compare and report all three channels at
	 * once.
	 */
	private static int[] rgb(ccColor3B c) {
		return new int[] { c.r, c.g, c.b };
	}

	@Test
	public void mixesGooInRybAndConvertsBothWays() {
		ArrayList<ccColor3B> goo = new ArrayList<ccColor3B>(Arrays.asList(
				new ccColor3B(255, 255, 0), new ccColor3B(0, 0, 255)));
		assertArrayEquals(new int[] { 0, 127, 0 }, rgb(ColorMixer.mixWithColors(goo)));

		ccColor3B ryb = ColorMixer.rgbToryb(new ccColor3B(0, 200, 100));
		assertArrayEquals(new int[] { 0, 100, 150 }, rgb(ryb));
		assertArrayEquals(new int[] { 0, 200, 100 }, rgb(ColorMixer.rybTorgb(ryb)));

		int[] cmyk = ColorMixer.rgbToCmyk(255, 128, 0);
		assertArrayEquals(new int[] { 255, 128, 0 }, ColorMixer.cmykToRgb(cmyk[0], cmyk[1], cmyk[2], cmyk[3]));
		cmyk = ColorMixer.rgbToCmyk(0, 0, 0);
		assertArrayEquals(new int[] { 0, 0, 0 }, ColorMixer.cmykToRgb(cmyk[0], cmyk[1], cmyk[2], cmyk[3]));
	}
}
