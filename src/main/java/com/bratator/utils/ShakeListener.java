package com.bratator.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells when the phone is shaken: the accelerometer, through the platform's SensorManager, reads
 * more than SHAKE_G times gravity. Readings (and so onShake) arrive on the main thread.
 */
public class ShakeListener implements SensorEventListener {
	/** acceleration, in g, that counts as a shake */
	private static final double SHAKE_G = 2.5;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;

	public ShakeListener(Activity activity) {
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	}

	/** Starts listening to the accelerometer (nothing happens on a device without one). */
	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		double x = event.values[0] / SensorManager.GRAVITY_EARTH;
		double y = event.values[1] / SensorManager.GRAVITY_EARTH;
		double z = event.values[2] / SensorManager.GRAVITY_EARTH;
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE_G && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
