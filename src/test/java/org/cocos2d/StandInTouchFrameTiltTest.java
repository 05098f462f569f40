package org.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.cymemex.cocos2d.nodes.FGButtonImageFile;
import com.cymemex.template.sensor.data.SensorInfoEventListener;

@RunWith(RobolectricTestRunner.class)
public class StandInTouchFrameTiltTest {
	private Activity activity;
	private CCGLSurfaceView view;
	private CCScene scene;

	public static class Target {
		public Object sender;

		public void onClickTest(Object sender) {
			this.sender = sender;
		}
	}

	@Before
	public void runScene() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new CCGLSurfaceView(activity);
		CCDirector.sharedDirector().attachInView(view);
		scene = CCScene.node();
		CCDirector.sharedDirector().runWithScene(scene);
	}

	private void tap(float x, float y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The button is the plist frame's 18x26 rect of the 380x80 sheet, centred on (100,100). */
	@Test
	public void tapOnSpriteFrameButtonCallsSelectorOnlyInsideTheFrameRect() {
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("level/stageCell.plist");
		Target target = new Target();
		FGButtonImageFile button = new FGButtonImageFile("level/stageCell/level_num_0.png", null, target, "onClickTest", true);
		button.setPosition(100, 100);
		scene.addChild(button);
		assertEquals(18f, button.getContentSize().width, 0);
		assertEquals(26f, button.getContentSize().height, 0);
		tap(100 + 40, 480 - 100);
		assertNull(target.sender);
		tap(100 + 8, 480 - 100 - 12);
		assertSame(button, target.sender);
	}

	private void tilt(SensorManager sm, Sensor accel, float x) {
		for (int i = 0; i < 10; i++)
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] { x, 0, 0 }).setTimestamp(i).build());
	}

	/** Rotation 0 takes the portrait branch; x = 5 tilts right once the damper's window warms up. */
	@Test
	public void tiltThroughTheSensorManagerKeepsItsSideUntilTurnedOff() {
		final StringBuilder sides = new StringBuilder();
		SensorManager sm = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accel);
		CCLayer layer = new CCLayer();
		layer.setSensorEventListener(new SensorInfoEventListener() {
			public void onSensorChanged(float x, float y, float z) {}
			public void onSensorLeft(float x) { sides.append('L'); }
			public void onSensorRight(float x) { sides.append('R'); }
			public void onSensorFlat(boolean flat) {}
		});
		layer.setIsAccelerometerEnabled(true);
		scene.addChild(layer);
		tilt(sm, accel, 5);
		// The damped x runs -1, -0.25, then 0.5 up to 5 and stays there.
		assertEquals("LLRRRRRRR", sides.toString());
		layer.setIsAccelerometerEnabled(false);
		tilt(sm, accel, -5);
		assertEquals("LLRRRRRRR", sides.toString());
	}
}
