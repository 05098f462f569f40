/*
 * Blurs a bitmap with a Gaussian filter of the given radius and returns the blurred pixels as a
 * new ARGB_8888 bitmap.
 */
package com.cymemex.template.graphics;

import android.graphics.Bitmap;

import com.jabistudio.androidjhlabs.filter.GaussianFilter;
import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;

public class BlurUtils {
	/**
	 * 대상 Bitmap을 흐리게 한다.
	 * @param originalBitmap	: 원본 Bitmap
	 * @param radius			: 흐림 정도
	 * @return 흐리게 한 Bitmap
	 */
	public static Bitmap gaussianBlur(Bitmap originalBitmap, float radius) {

		int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();

        int[] src = AndroidUtils.bitmapToIntArray(originalBitmap);

        GaussianFilter filter = new GaussianFilter(radius);
        // filter writes its output back into src, which is why src itself is handed to
        // createBitmap below.
        filter.filter(src, w, h);

        return Bitmap.createBitmap(src, w, h, Bitmap.Config.ARGB_8888);
	}
}
