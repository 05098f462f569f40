// Stand-in for com.jabistudio.androidjhlabs.filter.util.AndroidUtils (AndroidJHLabs image filters).
package com.jabistudio.androidjhlabs.filter.util;

import android.graphics.Bitmap;

public class AndroidUtils {
	/** The bitmap's ARGB pixels, row by row. */
	public static int[] bitmapToIntArray(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return pixels;
	}
}
