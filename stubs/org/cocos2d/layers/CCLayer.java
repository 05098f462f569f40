// Stands in for cocos2d-android's org.cocos2d.layers.CCLayer: a full-screen node that takes touches and accelerometer events.
package org.cocos2d.layers;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.cymemex.template.sensor.data.SensorInfoAccel;
import com.cymemex.template.sensor.data.SensorInfoEventListener;

public class CCLayer extends CCNode {
	private boolean isTouchEnabled;
	private boolean isAccelerometerEnabled;
	/** Turns this layer's accelerometer samples into the tilt events of its listener. */
	private final SensorInfoAccel accel = new SensorInfoAccel();
	private final SensorEventListener sensorListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			// Samples go to accel and its listener; the engine instead calls the layer's
			// ccAccelerometerChanged.
			accel.onSensorChanged(Sensor.TYPE_ACCELEROMETER, event.values);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public CCLayer() {
		CGSize s = CCDirector.sharedDirector().winSize();
		setRelativeAnchorPoint(false);
		setAnchorPoint(0.5f, 0.5f);
		setContentSize(s.width, s.height);
	}

	public static CCLayer node() {
		return new CCLayer();
	}

	/** Registration waits for onEnter when the layer is not running yet. */
	public void setIsTouchEnabled(boolean enabled) {
		if (isTouchEnabled != enabled) {
			isTouchEnabled = enabled;
			if (isRunning()) {
				if (enabled)
					registerWithTouchDispatcher();
				else
					CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
			}
		}
	}

	public void setIsAccelerometerEnabled(boolean enabled) {
		if (isAccelerometerEnabled != enabled) {
			isAccelerometerEnabled = enabled;
			if (isRunning())
				listenToAccelerometer(enabled);
		}
	}

	public void setSensorEventListener(SensorInfoEventListener listener) {
		accel.setEvent(listener);
	}

	protected void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addDelegate(this, 0);
	}

	public boolean ccTouchesBegan(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesCancelled(MotionEvent event) {
		return false;
	}

	@Override
	public void onEnter() {
		if (isTouchEnabled)
			registerWithTouchDispatcher();
		super.onEnter();
		if (isAccelerometerEnabled)
			listenToAccelerometer(true);
	}

	@Override
	public void onExit() {
		if (isTouchEnabled)
			CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		if (isAccelerometerEnabled)
			listenToAccelerometer(false);
		super.onExit();
	}

	private void listenToAccelerometer(boolean on) {
		SensorManager sm = (SensorManager) CCDirector.sharedDirector().getActivity().getSystemService(Context.SENSOR_SERVICE);
		if (on)
			sm.registerListener(sensorListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		else
			sm.unregisterListener(sensorListener);
	}
}
