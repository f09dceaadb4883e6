/*
 * Loads one user's category rows from BookCategoryTable.CONTENT_URI into CategoryEntry objects.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

public final class BookCategoryDao {

	/**
	 * Returns null, not an empty list, when the context or userId is missing, no row matches, or
	 * the query throws. Otherwise it returns one entry per row, in cursor order.
	 */
	public static ArrayList<CategoryEntry> queryCategories(Context context, String userId) {
		
		ArrayList<CategoryEntry> list = null;
		if(context != null && !TextUtils.isEmpty(userId)) {
			ContentResolver cr = context.getContentResolver();
			if (cr == null) {
				return list;
			}
			Cursor cursor = null;
			
			try {
				cursor = cr.query(BookCategoryTable.CONTENT_URI, null, "user_id = ?", new String[] {userId}, null);
				if (cursor != null && cursor.moveToFirst()) {
					// Presized to the row count, since every row is added.
					list = new ArrayList<CategoryEntry>(cursor.getCount());

					do {
						CategoryEntry categoryDO = new CategoryEntry();
						categoryDO.readFromCursor(cursor);
						list.add(categoryDO);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return list;
	}
}
