/*
 * Listens to the default accelerometer at game rate between enable and disable. For each reading
 * it copies x, y, z and the timestamp out of the event and queues them on the GL view, so the
 * native handler runs on the GL thread in arrival order.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dalredex.woc.google.datamanager.Datamanager;

/**
 * The accelerometer of the game: while enabled, each reading reaches the game on the GL thread.
 */
public class Cocos2dxAccelerometer implements SensorEventListener {

	private final SensorManager mSensorManager;
	private final Sensor mAccelerometer;

	public Cocos2dxAccelerometer(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void enable() {
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void disable() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Copied into locals now because the sensor framework may reuse the event object after
		// this callback returns; the timestamp is in nanoseconds, as SensorEvent gives it.
		final float x = event.values[0];
		final float y = event.values[1];
		final float z = event.values[2];
		final long timestamp = event.timestamp;
		Datamanager.getInstance().getGLView().queueEvent(new Runnable() {
			public void run() {
				nativeOnSensorChanged(x, y, z, timestamp);
			}
		});
	}

	/**
	 * Accuracy changes are not passed to the game.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private static native void nativeOnSensorChanged(float x, float y, float z, long timestamp);
}
