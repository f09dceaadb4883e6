package unnamed;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer for a shake: when the acceleration passes the threshold (in multiples
 * of gravity) it stops watching and sends the local broadcast "Broadcast_Sensor_Occured", which a
 * screen registered for broadcast 32 receives; the screen starts watching again when it is done.
 */
public class ShakeSensorMonitor implements SensorEventListener {

	private Context context;
	private final SensorManager sensorManager;
	private float shakeThreshold = 2.5f;
	private boolean started;

	public ShakeSensorMonitor(Context context) {
		this.context = context.getApplicationContext();
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setShakeThreshold(float shakeThreshold) {
		this.shakeThreshold = shakeThreshold;
	}

	public void start() {
		if (!started && sensorManager != null) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void stop() {
		if (started) {
			sensorManager.unregisterListener(this);
			started = false;
		}
	}

	public void release() {
		stop();
		context = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (force > shakeThreshold && context != null) {
			stop();
			BroadcastMessenger.sendLocalBroadcast(context, new Intent("Broadcast_Sensor_Occured"));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
