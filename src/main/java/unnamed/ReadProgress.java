/*
 * Reading-progress record with a duration, a finished value, a last time and a type, converted to
 * and from a database row; only duration has a getter here.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

public class ReadProgress extends BaseRecord {

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Defaults to 0 and is written as 0 until it is set.
	 */
	private int duration;
	private String finished;
	private String lastTime;

	private String type;

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public void setFinished(String finished) {
		this.finished = finished;
	}

	@Override
	protected void fromCursor(Cursor cursor) {
		if (cursor == null)
			return;
		// Absent columns are skipped and keep their current values.
		int index = cursor.getColumnIndex("duration");
		if (index >= 0) {
			duration = cursor.getInt(index);
		}

		index = cursor.getColumnIndex("finished");
		if (index >= 0) {
			finished = cursor.getString(index);
		}

		index = cursor.getColumnIndex("last_time");
		if (index >= 0) {
			lastTime = cursor.getString(index);
		}

		index = cursor.getColumnIndex("type");
		if (index >= 0) {
			type = cursor.getString(index);
		}
	}

	@Override
	protected void toContentValues(ContentValues cv) {
		if (cv == null)
			return;

		// All four columns are always put, null strings included, so an update can clear finished,
		// type or last_time.
		cv.put("duration", duration);

		cv.put("finished", finished);

		cv.put("type", type);

		cv.put("last_time", lastTime);
	}

}
