/*
 * Static helpers that read and write bookmark and note rows through the ContentResolver at
 * BookmarkTable.CONTENT_URI. Reads build a selection for each use (user, item, chapter, entry
 * file, server id) and turn each cursor row into a BookmarkEntry via readFromCursor. Writes either
 * call the resolver directly or return ContentProviderOperation lists for the caller to apply;
 * insertBookmarks, updateEntryFiles and updatePageNums apply their own batch to the
 * com.taobao.reader authority. Most list queries skip rows whose stauts is 1, and markSynced sets
 * stauts to 1. Query exceptions are caught and turned into null, -1 or false
 * (collectChapterIndexes only logs).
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
import java.util.HashMap;
import java.util.List;

/**
 * Holds no state between calls; every method gets its own ContentResolver from the Context it is
 * passed.
 */
public final class BookNoteResolver {

    /**
     * Flags one row, found by local _id, with stauts "1" and sync_status "0", and returns true
     * when at least one row changed. A null Context or resolver gives false without touching the
     * data. The update is not inside a try, so a resolver exception reaches the caller.
     */
    public static boolean markSynced(Context ctx, long rowid) {
        boolean result = false;

        if (ctx != null) {
            ContentResolver resolver = ctx.getContentResolver();
            if (resolver != null) {
                ContentValues cv = new ContentValues();

                // Once stauts is 1, the row no longer matches the stauts <> 1 filters of
                // hasBookmark, getUserBookmarks, getUndeletedItemBookmarks, getItemNotes,
                // getChapterBookmarks, collectChapterIndexes and getEntryBookmarks.
                cv.put("stauts", "1");
                cv.put("sync_status", "0");

                int rows = resolver.update(BookmarkTable.CONTENT_URI,
                        cv,
                        "_id = ? ",
                        new String[]{
                                Long.toString(rowid)
                        });

                if (rows > 0) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Makes the same flag change as markSynced, but on every row of one user and item, so the
     * result is true if any one of those rows changed.
     */
    public static boolean markSyncedByItem(Context ctx, String useID, String bookItemID) {
        boolean result = false;

        if (ctx != null) {
            ContentResolver resolver = ctx.getContentResolver();
            if (resolver != null) {
                ContentValues cv = new ContentValues();

                cv.put("stauts", "1");
                cv.put("sync_status", "0");

                int rows = resolver.update(BookmarkTable.CONTENT_URI,
                        cv,
                        "user_id =? and item_id=?",
                        new String[]{
                                useID,
                                bookItemID
                        });

                if (rows > 0) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Build delete operations list
     */
    public static ArrayList<ContentProviderOperation> buildDeleteOperations(List<BookmarkEntry> cacheList) {
        ArrayList<ContentProviderOperation> opList = null;

        // Returns null rather than an empty list for null or empty input, so callers must check
        // before applying the batch.
        if (cacheList == null || cacheList.size() == 0) {
            return opList;
        }

        // Sized to the input because every entry yields exactly one delete.
        opList = new ArrayList<ContentProviderOperation>(cacheList.size());

        for (BookmarkEntry cacheDO : cacheList) {
            ContentProviderOperation.Builder builder = null;

            // An entry with a real server id is deleted by server_id, which removes every local
            // row carrying that id. An empty id or "0" falls back to the local _id; for example,
            // server id "0" and id 12 give the selection _id = "12".
            if (!TextUtils.isEmpty(cacheDO.getServerId()) && !"0".equals(cacheDO.getServerId())) {
                builder = ContentProviderOperation.newDelete(BookmarkTable.CONTENT_URI)
                        .withSelection("server_id =?",
                                new String[]{
                                        "" + cacheDO.getServerId()
                                });
            } else {
                builder = ContentProviderOperation.newDelete(BookmarkTable.CONTENT_URI)
                        .withSelection("_id =?", new String[]{
                                "" + cacheDO.getId()
                        });
            }

            opList.add(builder.build());

        }

        return opList;
    }

    /**
     * Build update operations list
     */
    public static ArrayList<ContentProviderOperation> buildUpdateOperations(List<BookmarkEntry> cacheList) {
        ArrayList<ContentProviderOperation> opList = null;

        // Null comes back for null or empty input. If every entry is skipped below, the result is
        // an empty list, not null.
        if (cacheList == null || cacheList.size() == 0) {
            return opList;
        }

        opList = new ArrayList<ContentProviderOperation>(cacheList.size());
        for (BookmarkEntry cacheDO : cacheList) {

            ContentValues values = new ContentValues();
            ContentProviderOperation.Builder builder = null;

            // Only non-empty values are copied, so an empty server id or sync status leaves the
            // stored column untouched instead of blanking it.
            if (!TextUtils.isEmpty(cacheDO.getServerId())) {
                values.put("server_id", cacheDO.getServerId());
            }
            if (!TextUtils.isEmpty(cacheDO.getSyncStatus())) {
                values.put("sync_status", cacheDO.getSyncStatus());
            }
            // An entry with nothing to write adds no operation, so the result can be shorter than
            // the input.
            if (values.size() == 0) {
                continue;
            }

            // Every update is matched by local _id alone, one operation per entry with values, in
            // list order.
            builder = ContentProviderOperation.newUpdate(BookmarkTable.CONTENT_URI)
                    .withValues(values)
                    .withSelection("_id = ?", new String[]{
                            "" + cacheDO.getId()
                    });
            opList.add(builder.build());
        }

        return opList;
    }

    /**
     * Insert bookmark
     */
    public static long insertBookmark(Context ctx, BookmarkEntry bookmarkDO) {

        // -1 means nothing was inserted: missing arguments, an existing duplicate, no resolver, or
        // a null URI from the provider.
        long id = -1;

        if (ctx == null || bookmarkDO == null) {
            return id;
        }

        // The duplicate check matches item, user, entry file and start position among rows whose
        // stauts is not 1, so a matching row with stauts 1 does not block the insert.
        if (hasBookmark(ctx, bookmarkDO.getItemId(), bookmarkDO.getUserId(), bookmarkDO.getEntryFile(), bookmarkDO.getStartPosition())) {
            return id;
        }

        ContentResolver resolver = ctx.getContentResolver();
        if (resolver == null) {
            return id;
        }

        // ContentUris.parseId reads the trailing number of the returned URI; for example, a URI
        // ending in /57 yields 57.
        Uri uri = resolver.insert(BookmarkTable.CONTENT_URI, bookmarkDO.toContentValues());
        if (uri != null) {
            id = ContentUris.parseId(uri);
        }

        return id;
    }

    /**
     * Update bookmark by local id
     */
    public static int updateBookmark(Context ctx, BookmarkEntry bookmarkDO) {
        // 0 is returned both when no row matched and when the update was never attempted.
        int result = 0;
        if (ctx == null || bookmarkDO == null) {
            return result;
        }
        ContentResolver resolver = ctx.getContentResolver();
        if (resolver == null) {
            return result;
        }

        // Writes every value from toContentValues onto the row with the matching local _id.
        // Returns the number of rows changed.
        ContentValues cv = bookmarkDO.toContentValues();

        int index = resolver.update(BookmarkTable.CONTENT_URI, cv, "_id = ?  ", new String[]{"" + bookmarkDO.getId()});
        result = index;

        return result;
    }

    /**
     * Update entry file
     */
    public static void updateEntryFiles(Context ctx, List<BookmarkEntry> bookmarklist) {
        // A null Context or a null or empty list returns before any work is done.
        if (ctx == null || bookmarklist == null || bookmarklist.size() == 0) {
            return;
        }

        ContentResolver resolver = ctx.getContentResolver();
        ArrayList<ContentProviderOperation> opList = null;

        opList = new ArrayList<ContentProviderOperation>(bookmarklist.size());

        for (BookmarkEntry bookmark : bookmarklist) {
            ContentValues values = new ContentValues();
            ContentProviderOperation.Builder builder = null;

            // entry_file is only written when the entry carries one.
            if (!TextUtils.isEmpty(bookmark.getEntryFile())) {
                values.put("entry_file", bookmark.getEntryFile());
            }
            // Entries without an entry file add no operation; if all of them are skipped, an empty
            // batch is still applied.
            if (values.size() == 0) {
                continue;
            }

            builder = ContentProviderOperation.newUpdate(BookmarkTable.CONTENT_URI)
                    .withValues(values)
                    .withSelection("_id = ?", new String[]{
                            "" + bookmark.getId()
                    });

            opList.add(builder.build());
        }

        // The whole list goes to the com.taobao.reader authority in one applyBatch call. A failure
        // is only printed, so the caller gets no signal.
        try {
            resolver.applyBatch("com.taobao.reader", opList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Judge if has bookmark
     */
    public static boolean hasBookmark(Context ctx, String itemId, String userId, String entryFile, long startPos) {
        // True when at least one row with stauts other than 1 matches all four keys. A null
        // Context, no resolver, a null cursor or any query exception all give false.
        boolean result = false;
        if (ctx == null) {
            return result;
        }
        ContentResolver resolver = ctx.getContentResolver();
        if (resolver == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            // entryFile is bound by string concatenation, so a null file becomes the text "null";
            // startPos is bound as its decimal text, for example 1024 becomes "1024".
            cursor = resolver.query(BookmarkTable.CONTENT_URI,
                    new String[]{
                            "_id"
                    },
                    "item_id = ? and  user_id = ? and entry_file=? and start_position =? and stauts<>1",
                    new String[]{
                            itemId,
                            userId,
                            "" + entryFile,
                            String.valueOf(startPos)
                    },
                    null);
            if (cursor == null) {
                return false;
            }
            if (cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Judge if exists by server id
     */
    public static boolean existsByServerId(Context ctx, String serverId) {
        // There is no stauts filter here, so rows with stauts 1 count as well; buildSyncOperations
        // uses this result to choose between update and insert.
        boolean result = false;
        if (ctx == null) {
            return result;
        }
        ContentResolver resolver = ctx.getContentResolver();
        if (resolver == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(BookmarkTable.CONTENT_URI,
                    new String[]{
                            "_id"
                    },
                    "server_id = ?  ",
                    new String[]{
                            serverId
                    },
                    null);
            if (cursor == null) {
                return false;
            }
            if (cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Get id by server id
     */
    public static long getIdByServerId(Context ctx, String serverId) {
        // -1 stands for no matching row, no _id column, no resolver or an exception.
        long result = -1;
        if (ctx == null) {
            return result;
        }
        ContentResolver resolver = ctx.getContentResolver();
        if (resolver == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(BookmarkTable.CONTENT_URI,
                    new String[]{
                            "_id"
                    },
                    "server_id = ?",
                    new String[]{
                            serverId
                    },
                    null);
            if (cursor == null) {
                return -1;
            }

            // Only the first matching row is read. No sort order is passed, so when several rows
            // share the server id, which one comes first is left to the provider.
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_id");
                if (index < 0) {
                    return -1;
                }
                result = cursor.getLong(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 获取用户所有笔记信息
     */
    public static ArrayList<BookmarkEntry> getUserBookmarks(Context ctx, String userId) {
        // Null, not an empty list, is returned when no row matches, and also on any failure.
        ArrayList<BookmarkEntry> result = null;

        if (ctx == null)
            return result;

        ContentResolver resolver = ctx.getContentResolver();
        if (resolver == null)
            return result;

        Cursor cursor = null;
        try {
            // A null projection asks for all columns so readFromCursor can fill each entry; rows
            // with stauts 1 are left out.
            cursor = resolver.query(BookmarkTable.CONTENT_URI,
                    null,
                    "user_id = ? and stauts <> 1",
                    new String[]{
                            userId
                    },
                    null);
            // Checking moveToFirst before the do-while means the loop body runs only when at least
            // one row exists.
            if (cursor != null && cursor.moveToFirst()) {
                result = new ArrayList<BookmarkEntry>(cursor.getCount());
                do {
                    BookmarkEntry noteDO = new BookmarkEntry();
                    noteDO.readFromCursor(cursor);
                    result.add(noteDO);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any partial list built before the failure is discarded.
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Notes of a book whose sync_status is not 1
     */
    public static ArrayList<BookmarkEntry> getItemBookmarks(Context ctx, String userId, String itemId) {
        ArrayList<BookmarkEntry> result = null;

        if (ctx == null) {
            return result;
        }

        ContentResolver resolver = ctx.getContentResolver();
        if (resolver == null) {
            return result;
        }

        Cursor cursor = null;
        try {
            // This query filters on sync_status rather than stauts, so rows with stauts 1 can
            // appear in the result.
            cursor = resolver.query(BookmarkTable.CONTENT_URI,
                    null,
                    "user_id = ? and item_id = ? and sync_status <> 1",
                    new String[]{
                            userId,
                            itemId
                    },
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                result = new ArrayList<BookmarkEntry>(cursor.getCount());
                do {
                    BookmarkEntry noteDO = new BookmarkEntry();
                    noteDO.readFromCursor(cursor);
                    result.add(noteDO);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Bookmarks of a book whose status is not 1, latest modified first
     */
    public static ArrayList<BookmarkEntry> getUndeletedItemBookmarks(Context ctx, String userId, String itemId) {
        ArrayList<BookmarkEntry> result = null;

        if (ctx == null) {
            return result;
        }

        ContentResolver resolver = ctx.getContentResolver();
        if (resolver == null) {
            return result;
        }

        Cursor cursor = null;
        try {
            cursor = resolver.query(BookmarkTable.CONTENT_URI,
                    null,
                    "user_id = ? and item_id = ? and stauts <> 1",
                    new String[]{
                            userId,
                            itemId
                    },
                    "gmt_modify desc");
            if (cursor != null && cursor.moveToFirst()) {
                result = new ArrayList<BookmarkEntry>(cursor.getCount());
                do {
                    BookmarkEntry noteDO = new BookmarkEntry();
                    noteDO.readFromCursor(cursor);
                    result.add(noteDO);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;

    }

    public static ArrayList<BookmarkEntry> getItemNotes(Context ctx, String userId, String itemId) {

        ArrayList<BookmarkEntry> result = null;

        // Empty user or item ids return null before any query is made.
        if (ctx == null || TextUtils.isEmpty(userId) || TextUtils.isEmpty(itemId)) {
            return result;
        }

        ContentResolver resolver = ctx.getContentResolver();
        if (resolver == null) {
            return result;
        }

        Cursor cursor = null;
        try {
            // Notes here are rows with chapter_index -1, the value resetChapterIndex writes across
            // a whole book.
            cursor = resolver.query(BookmarkTable.CONTENT_URI,
                    null,
                    "user_id = ? and item_id = ? and chapter_index=-1 and stauts <> 1",
                    new String[]{
                            userId,
                            itemId
                    },
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                result = new ArrayList<BookmarkEntry>(cursor.getCount());
                do {
                    BookmarkEntry noteDO = new BookmarkEntry();
                    noteDO.readFromCursor(cursor);
                    result.add(noteDO);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // The exception is swallowed without printing and gives null.
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Bookmarks of one chapter with page_num -1 and status not 1
     */
    public static ArrayList<BookmarkEntry> getChapterBookmarks(Context ctx, String userId, String itemId, int chapterIndex) {
        ArrayList<BookmarkEntry> result = null;

        if (ctx == null || userId == null || itemId == null)
            return result;

        ContentResolver resolver = ctx.getContentResolver();
        if (resolver == null)
            return result;

        Cursor cursor = null;

        try {
            // chapterIndex is bound as decimal text, for example 3 becomes "3". page_num -1 is the
            // value resetPageNum writes, so after a reset every row of the chapter with stauts not
            // 1 matches.
            cursor = resolver.query(BookmarkTable.CONTENT_URI,
                    null,
                    "user_id = ? and item_id = ? and chapter_index=? and page_num = -1 and stauts <> 1",
                    new String[]{
                            userId,
                            itemId,
                            "" + chapterIndex
                    },
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                result = new ArrayList<BookmarkEntry>(cursor.getCount());
                do {
                    BookmarkEntry noteDO = new BookmarkEntry();
                    noteDO.readFromCursor(cursor);
                    result.add(noteDO);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Adds to the caller's map the chapter index of every row with page_num -1 and stauts not 1,
     * keyed by its decimal text, and keeps entries already present. Example: rows in chapters 3, 3
     * and 7 add {"3"=3, "7"=7}.
     */
    public static void collectChapterIndexes(Context ctx, String userId, String itemId, HashMap<String, Integer> chapterSet) {
        if (ctx == null || chapterSet == null)
            return;

        ContentResolver resolver = ctx.getContentResolver();
        if (resolver == null)
            return;

        Cursor cursor = null;

        try {
            cursor = resolver.query(BookmarkTable.CONTENT_URI,
                    new String[]{"chapter_index"},
                    "user_id = ? and item_id = ? and page_num = -1 and stauts <> 1",
                    new String[]{
                            userId,
                            itemId
                    },
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int oc_index;
                int tmp_chapterIndex;
                do {
                    oc_index = cursor.getColumnIndex("chapter_index");
                    // In a do-while, continue jumps to the moveToNext condition, so a missing
                    // column skips that row without looping forever.
                    if (oc_index < 0)
                        continue;
                    tmp_chapterIndex = cursor.getInt(oc_index);
                    if (!chapterSet.containsKey("" + tmp_chapterIndex)) {
                        chapterSet.put("" + tmp_chapterIndex, tmp_chapterIndex);
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // After an exception, the map keeps whatever was added before it.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * insert all
     */
    public static void insertBookmarks(Context ctx, ArrayList<BookmarkEntry> bookNoteList) {

        // No hasBookmark check is made here, so every entry becomes an insert in one batch; a
        // failed batch is only printed.
        if (ctx == null || bookNoteList == null || bookNoteList.size() == 0) {
            return;
        }

        ContentResolver resolver = ctx.getContentResolver();
        ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();

        for (BookmarkEntry noteDO : bookNoteList) {
            ContentProviderOperation.Builder builder = null;

            builder = ContentProviderOperation.newInsert(BookmarkTable.CONTENT_URI)
                    .withValues(noteDO.toContentValues());

            opList.add(builder.build());
        }

        try {
            resolver.applyBatch("com.taobao.reader", opList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Build delete operations list for deleted
     */
    public static ArrayList<ContentProviderOperation> buildDeleteOperationsForDeleted(List<BookmarkEntry> cacheList) {
        ArrayList<ContentProviderOperation> opList = null;

        if (cacheList == null || cacheList.size() == 0) {
            return opList;
        }

        opList = new ArrayList<ContentProviderOperation>();

        for (BookmarkEntry cacheDO : cacheList) {
            ContentProviderOperation.Builder builder = null;

            // Only entries whose server status is "1" produce a delete, matched by server_id, and
            // all others are ignored. A null server id is concatenated into the text "null".
            if (("1").equals(cacheDO.getServerStatus())) {
                builder = ContentProviderOperation.newDelete(BookmarkTable.CONTENT_URI)
                        .withSelection("server_id =?", new String[]{
                                "" + cacheDO.getServerId()
                        });
                opList.add(builder.build());
            }
        }

        return opList;
    }

    /**
     * Build sync operations list
     */
    public static ArrayList<ContentProviderOperation> buildSyncOperations(Context ctx, List<BookmarkEntry> cacheList) {
        ArrayList<ContentProviderOperation> opList = null;

        // Only entries with server status "0" become operations. An entry whose server id is
        // already stored becomes an update of all its toContentValues columns; any other becomes
        // an insert.
        if (ctx == null || cacheList == null || cacheList.size() == 0) {
            return opList;
        }

        opList = new ArrayList<ContentProviderOperation>();
        for (BookmarkEntry cacheDO : cacheList) {
            ContentProviderOperation.Builder builder = null;
            if (!"0".equals(cacheDO.getServerStatus())) {
                continue;
            }
            // The existence check runs while the list is built and sees only stored rows, so two
            // entries in one list sharing an unstored server id both become inserts.
            if (existsByServerId(ctx, cacheDO.getServerId())) {
                builder = ContentProviderOperation.newUpdate(BookmarkTable.CONTENT_URI)
                        .withValues(cacheDO.toContentValues())
                        .withSelection("server_id =?", new String[]{
                                "" + cacheDO.getServerId()
                        });
            } else {
                builder = ContentProviderOperation.newInsert(BookmarkTable.CONTENT_URI)
                        .withValues(cacheDO.toContentValues());
            }
            opList.add(builder.build());
        }

        return opList;
    }

    public static ArrayList<BookmarkEntry> getEntryBookmarks(Context ctx, String userId, String itemId, String entryFile) {
        ArrayList<BookmarkEntry> result = null;

        // Every argument must be non-null, or null is returned; matching rows are those of one
        // entry file with stauts not 1.
        if (ctx == null || userId == null || itemId == null || entryFile == null) {
            return result;
        }

        ContentResolver resolver = ctx.getContentResolver();
        if (resolver == null) {
            return result;
        }

        Cursor cursor = null;
        try {
            cursor = resolver.query(BookmarkTable.CONTENT_URI,
                    null,
                    "user_id = ? and item_id = ? and entry_file=? and stauts <> 1",
                    new String[]{
                            userId,
                            itemId,
                            entryFile
                    },
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                result = new ArrayList<BookmarkEntry>(cursor.getCount());
                do {
                    BookmarkEntry noteDO = new BookmarkEntry();
                    noteDO.readFromCursor(cursor);
                    result.add(noteDO);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static void updatePageNums(Context ctx, List<BookmarkEntry> cacheList) {
        if (cacheList == null || cacheList.size() == 0) {
            return;
        }
        ContentResolver resolver = ctx.getContentResolver();
        ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
        // Every entry yields an update of page_num matched by local _id, whatever the page number
        // is, and all of them go out in one batch.
        for (BookmarkEntry cacheDO : cacheList) {
            ContentValues values = new ContentValues();
            ContentProviderOperation.Builder builder = null;
            values.put("page_num", cacheDO.getPageNum());
            builder = ContentProviderOperation.newUpdate(BookmarkTable.CONTENT_URI)
                    .withValues(values)
                    .withSelection("_id =?", new String[]{
                            "" + cacheDO.getId()
                    });
            opList.add(builder.build());
        }
        try {
            // A batch failure is only printed.
            resolver.applyBatch("com.taobao.reader", opList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets page_num to -1 on every row of the user and item, whatever its stauts, and returns true
     * when at least one row changed.
     */
    public static boolean resetPageNum(Context ctx, String userId, String itemId) {
        boolean result = false;

        if (ctx != null) {
            ContentResolver resolver = ctx.getContentResolver();
            if (resolver != null) {
                ContentValues cv = new ContentValues();
                cv.put("page_num", -1);

                int rows = resolver.update(BookmarkTable.CONTENT_URI,
                        cv,
                        "user_id=? and item_id=?",
                        new String[]{
                                userId,
                                itemId
                        });

                if (rows > 0) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Sets chapter_index to -1 on every row of the user and item. Afterwards, every one of those
     * rows with stauts not 1 matches getItemNotes.
     */
    public static boolean resetChapterIndex(Context ctx, String userId, String itemId) {
        boolean result = false;

        if (ctx != null) {
            ContentResolver resolver = ctx.getContentResolver();
            if (resolver != null) {
                ContentValues cv = new ContentValues();
                cv.put("chapter_index", -1);

                int rows = resolver.update(BookmarkTable.CONTENT_URI,
                        cv,
                        "user_id=? and item_id=?",
                        new String[]{
                                userId,
                                itemId
                        });

                if (rows > 0) {
                    result = true;
                }
            }
        }

        return result;
    }


}
