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

	/**
	 * Returns the new row id. Returns -1 when the context or entry is null, a matching row already
	 * exists, the resolver is null, the provider returns no URI, or the insert throws.
	 */
	public static long insertHistoryExt(Context paramContext,
			ExtensionEntry paramExtensionEntry) {
		long l = -1;
		if (paramContext == null)
			return l;
		if (paramExtensionEntry == null) {
			return l;
		}
		// an entry that is already stored is not inserted again
		if (hasHistoryExt(paramContext, paramExtensionEntry.getUserId(),
				paramExtensionEntry.getItemId(), paramExtensionEntry.getType(),
				paramExtensionEntry.getExt1()))
			return l;
		ContentResolver localContentResolver = paramContext
				.getContentResolver();
		if (localContentResolver == null) {
			return l;
		}

		try {
			Uri localUri = localContentResolver.insert(
					HistoryExtUris.historyExtUri,
					paramExtensionEntry.toContentValues());
			if (localUri != null) {
				l = ContentUris.parseId(localUri);
			}

		} catch (Exception localException) {
			localException.printStackTrace();

		}

		return l;
	}

	/**
	 * Unlike insertHistoryExt, this does no duplicate check and needs a non-null context. All
	 * inserts reach the provider in one applyBatch call whose authority string must match
	 * historyExtUri. A failure is only logged.
	 */
	public static void insertHistoryExts(Context paramContext,
			List<ExtensionEntry> paramList) {
		if ((paramList == null) || (paramList.size() == 0))
			return;
		ContentResolver localContentResolver = paramContext
				.getContentResolver();
		ArrayList localArrayList = new ArrayList(paramList.size());
		Iterator localIterator = paramList.iterator();
		while (true) {
			if (!localIterator.hasNext()) {
				try {
					localContentResolver.applyBatch("com.taobao.reader",
							localArrayList);
				} catch (Exception localException) {
					localException.printStackTrace();
				}
				break;
			}
			ExtensionEntry localExtensionEntry = (ExtensionEntry) localIterator
					.next();
			ContentProviderOperation.Builder localBuilder = ContentProviderOperation
					.newInsert(HistoryExtUris.historyExtUri).withValues(
							localExtensionEntry.toContentValues());
			localArrayList.add(localBuilder.build());
		}

	}

	/**
	 * Returns the number of rows changed, or 0 on null input or failure.
	 */
	public static long updateHistoryExt(Context paramContext,
			ExtensionEntry paramExtensionEntry) {
		if (paramContext == null)
			return 0L;

		if (paramExtensionEntry == null)
			return 0L;
		ContentResolver localContentResolver = paramContext
				.getContentResolver();
		if (localContentResolver == null)
			return 0L;

		ContentValues localContentValues = paramExtensionEntry
				.toContentValues();

		long i = 0L;
		try {
			// A positive id updates that single row. Otherwise every row for the user and item is
			// updated, whatever its type or ext1.
			if (paramExtensionEntry.getId() > 0L) {
				i = localContentResolver.update(HistoryExtUris.historyExtUri,
						localContentValues, "_id = ?  ",
						new String[] { paramExtensionEntry.getId() + "" });
			} else {
				i = localContentResolver.update(HistoryExtUris.historyExtUri,
						localContentValues,
						"user_id = ? and item_id = ?",
						new String[] { paramExtensionEntry.getUserId(),paramExtensionEntry.getItemId() });
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}

		return i;

	}

	/**
	 * Looks up by user id, item id and ext1, not by type, and returns only the first match.
	 * Returns null when nothing matches or the query fails.
	 */
	public static ExtensionEntry getHistoryExt(Context paramContext,
			String paramString1, String paramString2, String paramString3) {
		if (paramContext == null)
			return null;
		ContentResolver localContentResolver = paramContext
				.getContentResolver();
		if (localContentResolver == null)
			return null;
		ExtensionEntry localBookNote = null;
		Cursor localCursor = null;
		try {
			localCursor = localContentResolver.query(
					HistoryExtUris.historyExtUri, null,
					"user_id = ? and item_id = ? and ext1 = ?  ",
					new String[] { paramString1, paramString2, paramString3 }, null);
			if ((localCursor != null) && (localCursor.moveToFirst())) {
				localBookNote = new ExtensionEntry();
				localBookNote.readFromCursor(localCursor);
			}

		} catch (Exception localException) {
			LogUtils.error("HistoryExtSet", "getHistoryExt error");
		} finally {
			if (localCursor != null) {
				localCursor.close();
			}
		}
		return localBookNote;

	}
	
	/**
	 * Returns false on a null context or resolver and on query failure, so an error reads the same
	 * as no match.
	 */
	public static boolean hasHistoryExt(Context paramContext,String userId,String itemId , String type,
			String ext1) {
		boolean hasChapterNames = false;
		if (paramContext == null)
			return hasChapterNames;
		ContentResolver localContentResolver = paramContext
				.getContentResolver();
		if (localContentResolver == null)
			return hasChapterNames;

		Cursor localCursor = null;
		try {
			localCursor = localContentResolver.query(
					HistoryExtUris.historyExtUri, new String[] { "_id" },
					"user_id = ? and item_id = ? and ext1 = ? and type = ? ",
					new String[] { userId, itemId, ext1, type }, null);
			if ((localCursor != null) && (localCursor.getCount() > 0)) {
				hasChapterNames = true;
			}

		}

		catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (localCursor != null)
				localCursor.close();
		}

		return hasChapterNames;

	}

	/**
	 * Counts the user's rows for the item across all types and ext1 values; returns 0 on any
	 * failure.
	 */
	public static int countHistoryExt(Context paramContext,
			String paramString1, String paramString2) {
		int i = 0;
		if (paramContext == null)
			return i;
		ContentResolver localContentResolver = paramContext
				.getContentResolver();
		if (localContentResolver == null)
			return i;
		Cursor localCursor = null;
		try {
			localCursor = localContentResolver.query(
					HistoryExtUris.historyExtUri, new String[] { "_id" },
					"user_id = ? and item_id = ?", new String[] {
							paramString1, paramString2 }, null);

			if (localCursor != null) {
				i = localCursor.getCount();
			}

		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			if (localCursor != null)
				localCursor.close();
		}
		return i;
	}
}
