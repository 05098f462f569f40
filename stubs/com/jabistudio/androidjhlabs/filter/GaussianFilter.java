// Stand-in for com.jabistudio.androidjhlabs.filter.GaussianFilter (AndroidJHLabs image filters):
// hands the blur on to the real com.jhlabs:filters (com.jhlabs.image.GaussianFilter).
package com.jabistudio.androidjhlabs.filter;

import java.awt.image.Kernel;

import com.jhlabs.image.ConvolveFilter;

public class GaussianFilter {
	private final float radius;
	private final Kernel kernel;

	public GaussianFilter(float radius) {
		this.radius = radius;
		this.kernel = com.jhlabs.image.GaussianFilter.makeKernel(radius);
	}

	/** Blurs the w*h ARGB pixels in place (alpha kept and premultiplied) and returns them. */
	public int[] filter(int[] src, int w, int h) {
		if (radius > 0) {
			int[] out = new int[w * h];
			com.jhlabs.image.GaussianFilter.convolveAndTranspose(kernel, src, out, w, h, true, true, false, ConvolveFilter.CLAMP_EDGES);
			com.jhlabs.image.GaussianFilter.convolveAndTranspose(kernel, out, src, h, w, true, false, true, ConvolveFilter.CLAMP_EDGES);
		}
		return src;
	}
}
