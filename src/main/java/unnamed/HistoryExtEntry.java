/*
 * Record with two extra strings and a type, copied between a database row and the object:
 * fromCursor reads the ext1, ext2 and type columns, and toContentValues writes them.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

public class HistoryExtEntry extends BaseRecord {
	private String ext1;
	private String ext2;
	private String type;

	/**
	 * @return the ext1
	 */
	public String getExt1() {
		return ext1;
	}

	/**
	 * @param ext1
	 *            the ext1 to set
	 */
	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	/**
	 * @return the ext2
	 */
	public String getExt2() {
		return ext2;
	}

	/**
	 * @param ext2
	 *            the ext2 to set
	 */
	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	@Override
	protected void fromCursor(Cursor cursor) {
		if (cursor == null)
			return;
		// Only columns present in the cursor are read; the others keep their current values.
		int index = cursor.getColumnIndex("ext1");
		if (index >= 0) {
			ext1 = cursor.getString(index);
		}
		index = cursor.getColumnIndex("ext2");
		if (index >= 0) {
			ext2 = cursor.getString(index);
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

		// Each of the three is put only when non-empty, so an update never clears a stored value
		// through this record.
		if (!TextUtils.isEmpty(ext1)) {
			cv.put("ext1", ext1);
		}

		if (!TextUtils.isEmpty(ext2)) {
			cv.put("ext2", ext2);
		}

		if (!TextUtils.isEmpty(type)) {
			cv.put("type", type);
		}
	}

}
