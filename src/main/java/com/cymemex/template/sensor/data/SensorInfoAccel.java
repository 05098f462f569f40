/*
 * Turns raw accelerometer events into smoothed callbacks on a listener. Each reading is damped
 * over ten samples and passed on as-is. Its side-to-side axis (x when the display is at
 * ROTATION_0, y otherwise) is then reported as a left or right magnitude capped at 10. That
 * magnitude, with the z value, decides the flat callback. The counters and previous values persist
 * across events, so a repeated identical magnitude is not reported again.
 */
package com.cymemex.template.sensor.data;

import android.app.Activity;
import android.hardware.Sensor;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import org.cocos2d.nodes.CCDirector;

public class SensorInfoAccel {
	private SensorInfoEventListener event;
	private float[] buf = new float[3];
	/**
	 * flatCount, leftCount and rightCount are 0 until their first report and then stay 1; leftPrev
	 * and rightPrev hold the last magnitude reported on each side.
	 */
	private int flatCount = 0;
	private int leftCount = 0;
	private int rightCount = 0;
	private float leftPrev = 0;
	private float rightPrev = 0;

	private SensorDamper damper = new SensorDamper(10);

	public void setEvent(SensorInfoEventListener event) {
		this.event = event;
	}

	public SensorInfoEventListener getEvent() {
		return event;
	}

	public void onSensorChanged(int sensor, float[] values) {
		// Events of other types, or any event while no listener is set, are dropped before the
		// damper, so they do not advance its window.
		if (sensor == Sensor.TYPE_ACCELEROMETER && this.event != null) {
			// 値を平滑化する
			buf[0] = values[0];
			buf[1] = values[1];
			buf[2] = values[2];
			buf = damper.damp(buf);

			this.event.onSensorChanged(buf[0], buf[1], buf[2]);

			// 方向の取得
			WindowManager wm = (WindowManager) CCDirector.sharedDirector().getActivity().getSystemService(Activity.WINDOW_SERVICE);
			// Needs the cocos2d director to hold an activity; the rotation is read on every event,
			// so turning the device switches axes at once.
			Display disp = wm.getDefaultDisplay();
			float left_right;
			if (disp.getRotation() == Surface.ROTATION_0) {
				// まずは左右方向
				left_right = axisLeftRightPortrait(buf[0]);
			} else {
				// まずは左右方向
				left_right = axisLeftRightLandscape(buf[1]);
			}
			// 次に水平方向
			axisFlat(left_right, buf[2]);
		}
	}

	private float axisLeftRightLandscape(float value) {
		int max = 10;
		// Positive values report right; zero and negatives report left with the sign removed, e.g.
		// -12.3 becomes 10 after the cap.
		if (value > 0) {
			if (value > max)
				value = max;
			if (rightCount == 0) {
				this.event.onSensorRight(value);
				rightPrev = value;
				rightCount = 1;
			} else if (rightPrev != value) {
				rightPrev = value;
				this.event.onSensorRight(value);
			}
		} else {
			value = -value;
			if (value > max)
				value = max;
			if (leftCount == 0) {
				this.event.onSensorLeft(value);
				leftPrev = value;
				leftCount = 1;
			} else if (leftPrev != value) {
				leftPrev = value;
				this.event.onSensorLeft(value);
			}
		}
		return value;
	}

	private float axisLeftRightPortrait(float value) {
		int max = 10;
		if (value > 0) {
			if (value > max)
				value = max;
			if (rightCount == 0) {
				this.event.onSensorRight(value);
				rightPrev = value;
				rightCount = 1;
			} else if (rightPrev != value) {
				rightPrev = value;
				this.event.onSensorRight(value);
			}
		} else {
			value = -value;
			if (value > max)
				value = max;
			if (leftCount == 0) {
				this.event.onSensorLeft(value);
				leftPrev = value;
				leftCount = 1;
			} else if (leftPrev != value) {
				leftPrev = value;
				this.event.onSensorLeft(value);
			}
		}
		return value;
	}

	/**
	 * leftRight is the clamped magnitude (0 to 10) and flat is the smoothed z. flatCount becomes 1
	 * once z exceeds 9.5 or the tilt exceeds 1. After that, each call reports flat only when z >
	 * 9.5 and the tilt is below 1. Before that, calls report flat, unless the tilt exceeds 1.
	 */
	private void axisFlat(float leftRight, float flat) {
		boolean zOver9_5 = flat > 9.5;
		boolean leftRightOver1 = leftRight > 1;
		boolean zOver9_5LeftRightUnder1 = (flat > 9.5) && (leftRight < 1);
		if (flatCount == 0) {
			if (zOver9_5) {
				flatCount = 1;
			}
			if (leftRightOver1) {
				flatCount = 1;
				this.event.onSensorFlat(false);
			} else {
				this.event.onSensorFlat(true);
			}
		} else if (flatCount == 1) {
			if (zOver9_5LeftRightUnder1) {
				this.event.onSensorFlat(true);
			} else {
				this.event.onSensorFlat(false);
			}
		}
	}
}
