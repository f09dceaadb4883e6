/*
 * Reads and writes HistoryExt records through the ContentResolver instead of opening the database
 * directly. Each static method takes a Context and returns a neutral value (-1, 0, null or false)
 * when the context, resolver or input is missing, or when the call throws. insertHistoryExt first
 * asks hasHistoryExt and skips rows already stored for the same user, item, type and ext1; the
 * batch insert has no such check. Updates target one row by _id when it is positive, and otherwise
 * every row for the user and item.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReadHistoryExtDao {

	public static long insertHistoryExt(Context context,
			HistoryExtEntry entry) {
		// Stays -1 for null input, an existing matching row, a missing resolver, a null returned
		// URI or a caught exception.
		long rowId = -1;
		if (context == null)
			return rowId;
		if (entry == null) {
			return rowId;
		}
		// an entry that is already stored is not inserted again
		if (hasHistoryExt(context, entry.getUserId(),
				entry.getItemId(), entry.getType(),
				entry.getExt1()))
			return rowId;
		ContentResolver resolver = context
				.getContentResolver();
		if (resolver == null) {
			return rowId;
		}

		try {
			Uri uri = resolver.insert(
					HistoryExtUris.historyExtUri,
					entry.toContentValues());
			if (uri != null) {
				// The URI returned by the provider ends in the new row id, which parseId reads.
				// For example, a URI ending in /42 gives 42.
				rowId = ContentUris.parseId(uri);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		return rowId;
	}

	public static void insertHistoryExts(Context context,
			List<HistoryExtEntry> entries) {
		if ((entries == null) || (entries.size() == 0))
			return;
		ContentResolver resolver = context
				.getContentResolver();
		// Collects one insert operation per entry. When the iterator runs out, all of them go to
		// the provider in a single applyBatch call, and a failure is only printed.
		ArrayList operations = new ArrayList(entries.size());
		Iterator iterator = entries.iterator();
		while (true) {
			if (!iterator.hasNext()) {
				try {
					resolver.applyBatch("com.taobao.reader",
							operations);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			HistoryExtEntry entry = (HistoryExtEntry) iterator
					.next();
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(HistoryExtUris.historyExtUri).withValues(
							entry.toContentValues());
			operations.add(builder.build());
		}

	}

	public static long updateHistoryExt(Context context,
			HistoryExtEntry entry) {
		if (context == null)
			return 0L;

		if (entry == null)
			return 0L;
		ContentResolver resolver = context
				.getContentResolver();
		if (resolver == null)
			return 0L;

		ContentValues values = entry
				.toContentValues();

		long rows = 0L;
		try {
			// A positive id updates just that row. Otherwise every row with the same user_id and
			// item_id is updated, whatever its type or ext1, and rows holds the number changed.
			if (entry.getId() > 0L) {
				rows = resolver.update(HistoryExtUris.historyExtUri,
						values, "_id = ?  ",
						new String[] { entry.getId() + "" });
			} else {
				rows = resolver.update(HistoryExtUris.historyExtUri,
						values,
						"user_id = ? and item_id = ?",
						new String[] { entry.getUserId(),entry.getItemId() });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rows;

	}

	public static HistoryExtEntry getHistoryExt(Context context,
			String userId, String itemId, String ext1) {
		if (context == null)
			return null;
		ContentResolver resolver = context
				.getContentResolver();
		if (resolver == null)
			return null;
		HistoryExtEntry entry = null;
		Cursor cursor = null;
		try {
			// type is not part of this filter, so the first row matching user, item and ext1 is
			// returned whatever its type. With no match the result is null.
			cursor = resolver.query(
					HistoryExtUris.historyExtUri, null,
					"user_id = ? and item_id = ? and ext1 = ?  ",
					new String[] { userId, itemId, ext1 }, null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				entry = new HistoryExtEntry();
				entry.readFromCursor(cursor);
			}

		} catch (Exception e) {
			LogUtils.error("HistoryExtSet", "getHistoryExt error");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entry;

	}
	
	public static boolean hasHistoryExt(Context context,String userId,String itemId , String type,
			String ext1) {
		boolean exists = false;
		if (context == null)
			return exists;
		ContentResolver resolver = context
				.getContentResolver();
		if (resolver == null)
			return exists;

		Cursor cursor = null;
		try {
			// Only _id is fetched, because existence depends only on the row count being above
			// zero.
			cursor = resolver.query(
					HistoryExtUris.historyExtUri, new String[] { "_id" },
					"user_id = ? and item_id = ? and ext1 = ? and type = ? ",
					new String[] { userId, itemId, ext1, type }, null);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				exists = true;
			}

		}

		catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return exists;

	}

	public static int countHistoryExt(Context context,
			String userId, String itemId) {
		int count = 0;
		if (context == null)
			return count;
		ContentResolver resolver = context
				.getContentResolver();
		if (resolver == null)
			return count;
		Cursor cursor = null;
		try {
			// Counts the rows for the user and item across all types and ext1 values. It returns 0
			// on error or when the cursor is null.
			cursor = resolver.query(
					HistoryExtUris.historyExtUri, new String[] { "_id" },
					"user_id = ? and item_id = ?", new String[] {
							userId, itemId }, null);

			if (cursor != null) {
				count = cursor.getCount();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return count;
	}
}
