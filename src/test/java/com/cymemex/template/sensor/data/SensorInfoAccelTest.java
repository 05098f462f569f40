/*
 * Feeds SensorInfoAccel accelerometer readings and records the callbacks it makes. sides gets one
 * letter per left or right report, flats one letter per flat report, and last keeps the most
 * recent side together with its reported x. The director is attached to a view before the sensor
 * object is created.
 */
package com.cymemex.template.sensor.data;

import static org.junit.Assert.assertEquals;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.hardware.Sensor;

@RunWith(RobolectricTestRunner.class)
public class SensorInfoAccelTest {
	private final StringBuilder sides = new StringBuilder();
	private String last;
	private boolean flat;
	private final StringBuilder flats = new StringBuilder();

	/**
	 * Sends ten identical readings of (x, 0, z) so the damped value moves all the way toward x.
	 */
	private void tilt(SensorInfoAccel s, float x, float z) {
		for (int i = 0; i < 10; i++)
			s.onSensorChanged(Sensor.TYPE_ACCELEROMETER, new float[] { x, 0, z });
	}

	@Test
	public void dampedTiltGoesToItsSideClampedAndFlatIsReported() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CCDirector.sharedDirector().attachInView(new CCGLSurfaceView(a));
		SensorInfoAccel s = new SensorInfoAccel();
		s.setEvent(new SensorInfoEventListener() {
			public void onSensorChanged(float x, float y, float z) {}

			public void onSensorLeft(float x) {
				sides.append('L');
				last = "L" + x;
			}

			public void onSensorRight(float x) {
				sides.append('R');
				last = "R" + x;
			}

			public void onSensorFlat(boolean f) {
				flat = f;
				flats.append(f ? 'T' : 'F');
			}
		});
		// The damper's window starts at -1, so the first two means lean left.
		tilt(s, 4, 9.8f);
		// Nine letters for ten readings, so one of the readings makes no side report.
		assertEquals("LLRRRRRRR", sides.toString());
		// The reported value is the raw reading, 4.0, not the damped mean.
		assertEquals("R4.0", last);
		// Flat until the tilt first exceeds 1 (the fifth mean, 1.5), then not flat once per reading.
		assertEquals("TTTTFFFFFF", flats.toString());
		tilt(s, 0.5f, 9.8f);
		assertEquals("R0.5", last);
		// After ten readings of 0.5, which is under 1, the flat flag is back to true.
		assertEquals(true, flat);
		tilt(s, -30, 0);
		// A reading of -30 is reported to the left with magnitude 10.0, so the value is clamped to
		// 10.
		assertEquals("L10.0", last);
		assertEquals(false, flat);
	}
}
