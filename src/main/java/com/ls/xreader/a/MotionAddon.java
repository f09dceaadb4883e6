/*
 * Registers itself as an accelerometer listener on "start" and unregisters on "stop" or release.
 * Every sensor event takes the acceleration's magnitude minus gravity. A spike above the
 * threshold, at most once per interval, runs the page's onshake script and may turn the page
 * through the control. The arguments of the latest "start" are kept in args, so a second "start"
 * changes the script and turn without registering again.
 */
package com.ls.xreader.a;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ls.xreader.b.StoryControl;
import com.ls.xreader.views.HtmlPageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watches the device being shaken for the page: "start" (onshake: a script to run, turn: "next"
 * or "prev" to turn the page), "stop".
 */
public class MotionAddon extends JsAddon implements SensorEventListener {

	/** Acceleration beyond gravity, in m/s², that counts as a shake */
	private static final float SHAKE_THRESHOLD = 12f;
	/**
	 * Minimum gap between two accepted shakes, so one shake spread over many events fires only
	 * once.
	 */
	private static final long SHAKE_INTERVAL_MS = 1000;

	private final StoryControl control;
	private JSONObject args;
	private long lastShake = 0;
	private boolean listening = false;

	public MotionAddon(HtmlPageView page, StoryControl control) {
		super(page);
		this.control = control;
	}

	@Override
	public void execute(JSONObject args) throws JSONException {
		if ("start".equals(cmd)) {
			this.args = args;
			if (!listening) {
				SensorManager manager = sensorManager();
				Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				// listening stays false when there is no accelerometer or registration fails. In
				// that case release does not unregister, and a later "start" tries again.
				listening = sensor != null && manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
			}
		} else if ("stop".equals(cmd)) {
			release();
		}
	}

	private SensorManager sensorManager() {
		return (SensorManager) page.getContext().getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// For example values (20, 9.81, 5) give a magnitude of about 22.83 and a force of about
		// 13.02, above 12, so this counts as a shake.
		double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		// Events are ignored until a "start" has stored its arguments.
		if (force > SHAKE_THRESHOLD && now - lastShake > SHAKE_INTERVAL_MS && args != null) {
			lastShake = now;
			runScript(args, "onshake");
			String turn = args.optString("turn", "");
			if (control != null && "next".equals(turn)) {
				control.nextPage();
			} else if (control != null && "prev".equals(turn)) {
				control.prevPage();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void release() {
		if (listening) {
			sensorManager().unregisterListener(this);
			listening = false;
		}
	}
}
