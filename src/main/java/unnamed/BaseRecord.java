package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of one of the app's tables. The tables share the columns _id, user_id, item_id,
 * ext_field, gmt_create and gmt_modify, which this class reads and writes; subclasses add their
 * own columns in fromCursor and toContentValues(ContentValues).
 */
public abstract class BaseRecord {

	protected long id;
	protected String userId;
	protected String itemId;
	protected String extField;
	protected long createTime;
	protected long modifyTime;
	protected int recordType;
	protected int recordStatus;
	protected String props;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getProps() {
		return props;
	}

	public void setProps(String props) {
		this.props = props;
	}

	public String getExtField() {
		return extField;
	}

	public void setExtField(String extField) {
		this.extField = extField;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	/**
	 * Fills the common columns and then the subclass's own from the cursor's current row. A column
	 * missing from the cursor keeps the current value.
	 */
	public void readFromCursor(Cursor cursor) {
		if (cursor == null) {
			return;
		}
		int index = cursor.getColumnIndex("_id");
		if (index >= 0) {
			id = cursor.getLong(index);
		}
		index = cursor.getColumnIndex("user_id");
		if (index >= 0) {
			userId = cursor.getString(index);
		}
		index = cursor.getColumnIndex("item_id");
		if (index >= 0) {
			itemId = cursor.getString(index);
		}
		index = cursor.getColumnIndex("ext_field");
		if (index >= 0) {
			extField = cursor.getString(index);
		}
		index = cursor.getColumnIndex("gmt_create");
		if (index >= 0) {
			createTime = cursor.getLong(index);
		}
		index = cursor.getColumnIndex("gmt_modify");
		if (index >= 0) {
			modifyTime = cursor.getLong(index);
		}
		fromCursor(cursor);
	}

	/**
	 * The values of the common columns that are set, and the subclass's own. _id is not written,
	 * since it names the row.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		if (userId != null) {
			values.put("user_id", userId);
		}
		if (itemId != null) {
			values.put("item_id", itemId);
		}
		if (extField != null) {
			values.put("ext_field", extField);
		}
		if (createTime > 0) {
			values.put("gmt_create", createTime);
		}
		if (modifyTime > 0) {
			values.put("gmt_modify", modifyTime);
		}
		toContentValues(values);
		return values;
	}

	/**
	 * Reads the record from a JSON text; false when the text is not JSON or nothing was read.
	 */
	public boolean setFromJson(String json) {
		try {
			return parseJson(new JSONObject(json));
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * The record's values with one column set to the given value.
	 */
	public ContentValues toContentValues(String key, String value) {
		ContentValues values = toContentValues();
		values.put(key, value);
		return values;
	}

	protected abstract void fromCursor(Cursor cursor);

	protected abstract void toContentValues(ContentValues values);

	/**
	 * Reads the record from the server's JSON; false when nothing could be read.
	 */
	protected boolean parseJson(JSONObject json) {
		return false;
	}
}
