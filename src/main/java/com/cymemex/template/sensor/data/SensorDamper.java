/*
 * Smooths three-axis readings with one ring of windowSize recent samples per axis and a single
 * shared write index. Each damp call advances the index, stores the new sample and replaces it
 * with a trimmed mean that drops the window's highest and lowest value.
 */
package com.cymemex.template.sensor.data;

public class SensorDamper {
	private float[] windowX;
	private float[] windowY;
	private float[] windowZ;

	private float[] averages;
	private int windowSize;
	private int index = 0;

	public SensorDamper(int windowSize, boolean x, boolean y, boolean z) {
		this.windowSize = windowSize;

		if (x)
			this.windowX = createWindow();
		if (y)
			this.windowY = createWindow();
		if (z)
			this.windowZ = createWindow();
		this.averages = createWindow();
	}

	public SensorDamper(int windowSize) {
		this(windowSize, true, true, true);
	}

	protected float[] createWindow() {
		// Windows start filled with -1, which counts in the mean until overwritten: size 10 with
		// one sample v above -1 gives sum v-9, trimmed sum -8, result -1.
		float[] window = new float[this.windowSize];
		for (int i = 0; i < window.length; i++) {
			window[i] = -1f;
		}
		return window;
	}

	/** 最大値と最小値を除いた平均 */
	protected float average(float[] values) {
		float sum = 0;
		float max = Float.NEGATIVE_INFINITY;
		float min = Float.POSITIVE_INFINITY;

		for (float value : values) {
			sum += value;
			if (max < value)
				max = value;
			if (min > value)
				min = value;
		}
		return ((sum - max - min) / (this.windowSize - 2));
	}

	public float[] damp(float[] values) {
		index = (index + 1) % this.windowSize;
		windowX[index] = values[0];
		// Overwrites the caller's array in place and returns that same array.
		values[0] = average(windowX);
		windowY[index] = values[1];
		values[1] = average(windowY);
		windowZ[index] = values[2];
		values[2] = average(windowZ);
		
		return values;
	}

	public float[] damp(float x, float y, float z) {
		index = (index + 1) % this.windowSize;
		windowX[index] = x;
		averages[0] = average(windowX);
		windowY[index] = y;
		averages[1] = average(windowY);
		windowZ[index] = z;
		averages[2] = average(windowZ);
		// Returns the shared averages array, which the next call overwrites.
		return averages;
	}
}
