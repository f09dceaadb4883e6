/*
 * Reads and writes reading-progress records through the Android ContentResolver at
 * HistoryUris.contentUri. Records are matched by user_id and item_id, or by _id. ReadProgress
 * converts itself to ContentValues for writes and fills itself from a Cursor for reads.
 * insertHistory calls hasHistory first, so a user and item pair is not inserted twice;
 * insertHistories batches inserts without that check. Query helpers close their cursors in finally
 * blocks and turn exceptions into default results.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the reading-history table at HistoryUris.contentUri. A null context or
 * resolver gives -1, 0, false or null instead of an exception.
 */
public class HistoryDao {



    /**
     * for save read history
     */
    public static long insertHistory(Context ctx, ReadProgress progress) {
        if (ctx == null || progress == null) return -1;

        // An existing record for this user and item returns -1, the same value as a failed insert,
        // so callers cannot tell the two cases apart.
        if (hasHistory(ctx, progress.getUserId(), progress.getItemId()))
            return -1;

        ContentResolver cr = ctx.getContentResolver();
        if (cr != null) {
            try {
                Uri uri = cr.insert(HistoryUris.contentUri, progress.toContentValues());
                if (uri != null) {
                    // parseId reads the trailing numeric path segment of the returned URI, which
                    // is the new row id.
                    long id = ContentUris.parseId(uri);
                    return id;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Inserts every record in one applyBatch call on the provider authority, with no duplicate
     * check. ctx must be non-null. A batch failure is printed and swallowed, and nothing is
     * returned to the caller.
     */
    public static void insertHistories(Context ctx, List<ReadProgress> progresses) {
        if (progresses == null || progresses.size() == 0) return;
        ContentResolver cr = ctx.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(
                progresses.size());
        for (ReadProgress progress : progresses) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(HistoryUris.contentUri);
            ContentValues values = progress.toContentValues();
            builder.withValues(values);
            ops.add(builder.build());
        }
        try {
            cr.applyBatch("com.taobao.reader", ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int updateHistory(Context ctx, ReadProgress progress) {
        if (ctx == null || progress == null) return 0;
        ContentResolver cr = ctx.getContentResolver();
        if (cr != null) {
            ContentValues values = progress.toContentValues();
            try {
                // A positive id updates exactly that row by _id. Otherwise the update matches on
                // the user and item pair; for example, id 0 with user "u1" and item "b9" updates
                // every row for that pair. Returns the number of rows changed.
                if (progress.getId() > 0){
                    return cr.update(HistoryUris.contentUri, values, "_id = ?  ", new String[]{""+progress.getId()});
                } else {
                    return cr.update(HistoryUris.contentUri, values, "user_id = ? and item_id = ?", new String[]{progress.getUserId(),progress.getItemId()});
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    public static ReadProgress getHistory(Context ctx, String userId, String itemId) {
        if (ctx == null) return null;
        ContentResolver cr = ctx.getContentResolver();
        if (cr == null) return null;
        Cursor cursor = null;
        ReadProgress progress = null;
        try {
            // A null projection fetches all columns, so readFromCursor can fill the whole object.
            // Only the first matching row is read.
            cursor = cr.query(HistoryUris.contentUri, null, "user_id = ? and item_id = ?",
                    new String[] {userId, itemId}, null);

            if (cursor != null && cursor.moveToFirst()) {
                progress = new ReadProgress();
                progress.readFromCursor(cursor);
            }
        } catch (Exception e) {
            // A query error is logged and null is returned, which looks the same as no record
            // found.
            LogUtil2.e("HistorySet","getHistory error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return progress;
    }

    /**
     * for check whether a history record exists for the user and item
     */
    public static boolean hasHistory(Context ctx, String userId, String itemId) {
        if (ctx == null) return false;
        ContentResolver cr = ctx.getContentResolver();
        if (cr == null) return false;
        Cursor cursor = null;
        try {
            // Only _id is projected because only the row count matters.
            cursor = cr.query(HistoryUris.contentUri, new String[] { "_id" },
                    "user_id = ? and item_id = ?", new String[]{userId, itemId}, null);
            if (cursor != null) {
                return (cursor.getCount() > 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Counts the history records of the user.
     */
    public static int countUserHistories(Context ctx, String userId) {
        int count = 0;
        // A null or empty user id returns 0 without querying.
        if(ctx==null || userId==null || TextUtils.isEmpty(userId)) return count;
        ContentResolver cr = ctx.getContentResolver();
        if (cr == null) return count;

        Cursor cursor = null;
        try {
            cursor = cr.query(HistoryUris.contentUri, new String[] { "_id" },
                    "user_id = ? ", new String[] { userId },
                    null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Sums the read duration of all history records of the user.
     */
    public static int sumUserDuration(Context ctx, String userId) {
        if (ctx == null) return 0;
        ContentResolver cr = ctx.getContentResolver();
        if (cr == null) return 0;
        // get duration
        Cursor cursor = null;
        int sumDuration = 0;
        try {
            cursor = cr.query(HistoryUris.contentUri, new String[] { "duration" },
                    "user_id = ? ", new String[] { userId },
                    null);
            // Walks every row of the user. The column index is looked up on each row, and a
            // missing duration column adds nothing. For example, durations 120 and 300 sum to 420.
            // No rows, or an error, gives 0.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int columnIndex = cursor.getColumnIndex("duration");
                    if (columnIndex >= 0) {
                        int duration = cursor.getInt(columnIndex);
                        sumDuration += duration;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sumDuration;
    }

}
