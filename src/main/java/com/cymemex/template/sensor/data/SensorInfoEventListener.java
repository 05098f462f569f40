/*
 * Callbacks for smoothed axis values, left/right tilt magnitude and flat state.
 */
package com.cymemex.template.sensor.data;

public interface SensorInfoEventListener {
	public void onSensorChanged(float x, float y, float z);
	public void onSensorLeft(float x);
	public void onSensorRight(float x);
	public void onSensorFlat(boolean flat);
}
