/*
 * Blurs a 7x7 black bitmap with one white pixel at (3,3), radius 2, and checks that brightness
 * falls off with distance: the centre keeps less than full white but stays brightest, a direct
 * neighbour gets more than a diagonal one, and the corner three pixels away on both axes stays
 * exactly black.
 */
package com.cymemex.template.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;
import android.graphics.Color;

@RunWith(RobolectricTestRunner.class)
public class BlurUtilsTest {
	@Test
	public void gaussianBlurSpreadsBrightPixelToNeighbours() {
		Bitmap src = Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.BLACK);
		src.setPixel(3, 3, Color.WHITE);
		Bitmap out = BlurUtils.gaussianBlur(src, 2f);
		int centre = Color.red(out.getPixel(3, 3));
		int side = Color.red(out.getPixel(4, 3));
		// Black and white are grey, so reading green here is equivalent to reading red at the
		// other two pixels.
		int diagonal = Color.green(out.getPixel(2, 2));
		assertTrue(side > 0 && diagonal > 0);
		assertTrue(centre < 255 && centre > side && side > diagonal);
		assertEquals(Color.BLACK, out.getPixel(0, 0));
	}
}
