/*
 * Category record converted to and from a database row, holding a parent id, a status, an id and a
 * name; only the name has a getter.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

public class CategoryEntry extends BaseRecord {

	private String parentId;
	private int categoryStatus = 0;
	private String categoryId;
	private String categoryName;

	public String getCategoryName() {
		return categoryName;
	}

	@Override
	protected void toContentValues(ContentValues cv) {
		if (cv == null)
			return;

		if (!TextUtils.isEmpty(parentId)) {
			cv.put("parent_id", parentId);
		}

		// categoryStatus is always written, defaulting to 0, while the three string columns are
		// put only when non-empty.
		cv.put("category_status", categoryStatus);
		
		if (!TextUtils.isEmpty(categoryId)) {
			cv.put("category_id", categoryId);
		}
		
		if (!TextUtils.isEmpty(categoryName)) {
			cv.put("category_name", categoryName);
		}
	}

	@Override
	protected void fromCursor(Cursor cursor) {
		if (cursor == null)
			return;
		// Columns missing from the cursor leave the matching field unchanged, because
		// getColumnIndex returns -1 for them.
		int index = cursor.getColumnIndex("parent_id");
		if (index >= 0) {
			parentId = cursor.getString(index);
		}
		index = cursor.getColumnIndex("category_status");
		if (index >= 0) {
			categoryStatus = cursor.getInt(index);
		}
		index = cursor.getColumnIndex("category_id");
		if (index >= 0) {
			categoryId = cursor.getString(index);
		}
		index = cursor.getColumnIndex("category_name");
		if (index >= 0) {
			categoryName = cursor.getString(index);
		}
	}  

}
