/*
 * Reads and writes rows of a books table through the ContentResolver at BooksContract.BOOKS_URI.
 * The table holds books (category_type 0) and folders (category_type 1). A row's category_parent
 * names its folder's _id, or is -1 at top level, and category_sort orders rows under the same
 * parent. Most methods return 0, -1, false or null when the Context or resolver is missing, and
 * many catch provider exceptions and return that same default. A static map caches item ids:
 * loadCache fills it, inserts and updates add to it, and the multi-row deletes remove from it,
 * with every access locking the map. Multi-row changes go out as one applyBatch call.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.taobao.reader.dataobject.UserDO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * 书籍表的数据访问。
 */

public final class BookDao {


    /**
     * Item ids used as a set: every stored value is true and only the keys are read. loadCache
     * fills it for the current user, insertBookIfAbsent and updateBook add keys, markBooksDeleted
     * and deleteBooks remove them, clearCache empties it, and isInCache reads it. Every access
     * synchronizes on this map, which also serves as the lock object.
     */
    private static HashMap<String, Boolean> cachedItemIds = new HashMap<String, Boolean>();

    /**
     * 从数据库删除BookDO
     */
    public static boolean deleteBook(Context context, long id) {
        // Deletes by primary key, with the id concatenated into the selection. Returns true only
        // when the provider reports at least one row removed, so an unknown id gives false, the
        // same as a null Context. Provider exceptions are not caught here.
        boolean ret = false;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                int count = contentResolver.delete(BooksContract.BOOKS_URI,
                        "_id=" + id, null);
                if (count > 0) {
                    ret = true;
                }
            }

        }
        return ret;
    }

    /**
     * 重置书籍状态
     */
    public static boolean resetBook(Context context, BookInfo bookInfo) {
        // Does not remove the row. It sets status -2, a value that loadCache, queryFreeBooks,
        // queryBooksByChargeType and the status >= 0 queries all leave out. It also sets
        // download_status 1 and moves the book to top level (category_parent -1) with
        // category_sort 0. The backup status comes from consumeBackupStatus on the passed object.
        // Any exception, including one from a null bookInfo, is swallowed and leaves false. A
        // completed update returns true even when no row matched.
        boolean ret = false;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                try {

                    ContentValues values = new ContentValues();
                    values.put("status", -2);
                    values.put("download_status", 1);
                    values.put("category_parent", -1);
                    values.put("category_sort", 0);
                    values.put("backup_status",
                            bookInfo.consumeBackupStatus());
                    contentResolver.update(BooksContract.BOOKS_URI, values, "_id = ? ",
                            new String[]{Long.toString(bookInfo.getId())});
                    ret = true;
                } catch (Exception e) {
                }
            }

        }
        return ret;
    }

    public static boolean deleteByUserAndChargeType(Context context, String userId,
                                                    int chargeType) {
        // Removes every row of one user with the given charge type. The int is turned into a
        // string argument, so charge type 2 binds as "2". Returns true when at least one row went
        // away. Provider exceptions are not caught here.
        boolean ret = false;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                int count = contentResolver
                        .delete(BooksContract.BOOKS_URI, "user_id=? and charge_type = ? ",
                                new String[]{userId, "" + chargeType});
                if (count > 0) {
                    ret = true;
                }
            }

        }
        return ret;
    }

    /**
     * 向books表插入一本书
     *
     * @return long 新插入行的id，未插入返回-1
     */
    public static long insertBookIfAbsent(Context context, BookInfo bookDO) {
        // Returns -1 without writing when the book is null or the user already has a row for this
        // item id. hasBook answers false for an empty user or item id, so such books pass the
        // duplicate check and are inserted.
        long ret = -1;
        if (context == null) {
            return ret;
        } else if (bookDO == null) {
            return ret;
        } else if (hasBook(context, bookDO.getUserId(), bookDO.getItemId())) {
            return ret;
        } else {
            // Lets ReaderUtils.fillBookPinyin update the object before toContentValues copies it,
            // so whatever that call sets reaches the inserted row.
            ReaderUtils.fillBookPinyin(bookDO);

            ContentResolver contentResolver = context.getContentResolver();
            // Places the new book after its siblings. If the largest category_sort under its
            // parent is 6, the book gets 7. If maxCategorySort returns -1 because no current user
            // is set, the sort becomes 0.
            int parentSort = maxCategorySort(context, bookDO.getCategoryParent());
            bookDO.setCategorySort(parentSort + 1);
            if (contentResolver != null) {
                try {
                    Uri uri = contentResolver.insert(BooksContract.BOOKS_URI,
                            bookDO.toContentValues());
                    if (uri != null) {
                        // The item id enters the cache only after the provider returned a row URI,
                        // so a failed or rejected insert leaves the cache unchanged.
                        synchronized (cachedItemIds) {
                            if (cachedItemIds != null && !cachedItemIds.containsKey(bookDO.getItemId())) {
                                cachedItemIds.put(bookDO.getItemId(), true);
                            }
                        }

                        // The new row id is the last path segment of the returned URI, which
                        // ContentUris.parseId reads as a long.
                        ret = ContentUris.parseId(uri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Plain insert. Unlike insertBookIfAbsent, it does no duplicate check, assigns no
     * category_sort, fills no pinyin and does not touch the cache, so the row gets whatever the
     * object already holds. Returns the new row id, or -1 for null input, a null URI or a caught
     * exception. mergeBookIntoCategory uses it to create folder rows.
     */
    public static long insertBook(Context context, BookInfo bookDO) {
        long ret = -1;
        if (context == null) {
            return ret;
        } else if (bookDO == null) {
            return ret;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                try {
                    Uri uri = contentResolver.insert(BooksContract.BOOKS_URI,
                            bookDO.toContentValues());
                    if (uri != null) {
                        ret = ContentUris.parseId(uri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return ret;
    }

    /**
     * 更新Book信息
     *
     * @return int 更新行数
     */
    public static int updateBook(Context context, BookInfo bookDO) {
        // Writes every value from toContentValues. Returns the provider's row count, or 0 for null
        // input, a null resolver or a caught exception.
        int ret = 0;
        if (context == null) {
            return ret;
        } else if (bookDO == null) {
            return ret;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return ret;
            } else {
                try {
                    // A book with status 0 is put into the item-id cache before the update runs,
                    // so it counts as cached even when the update then throws or matches nothing.
                    // Other statuses leave the cache as it is, and nothing is removed here.
                    synchronized (cachedItemIds) {
                        if (cachedItemIds != null && bookDO.getStatus() == 0
                                && !cachedItemIds.containsKey(bookDO.getItemId())) {
                            cachedItemIds.put(bookDO.getItemId(), true);
                        }
                    }

                    ContentValues values = bookDO.toContentValues();
                    // A positive id selects that one row. Otherwise the row is found by user id
                    // and item id, so a book object that never received its _id can still be
                    // written back.
                    if (bookDO.getId() > 0) {
                        ret = contentResolver.update(BooksContract.BOOKS_URI, values,
                                "_id = ?  ",
                                new String[]{bookDO.getId() + ""});
                    } else {
                        ret = contentResolver.update(BooksContract.BOOKS_URI, values,
                                "user_id = ? and  item_id = ?",
                                new String[]{bookDO.getUserId(), bookDO.getItemId()});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * 更新downloadStatus
     */
    public static int updateDownloadStatus(Context context, int srcStatus, int destStatus) {
        if (context == null) {
            return 0;
        } else {
            // Moves every row whose download_status equals srcStatus to destStatus, across all
            // users, and returns the number of rows changed.
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return 0;
            } else {
                ContentValues cv = new ContentValues();
                cv.put("download_status", destStatus);
                // 更新失败时返回destStatus
                int count = destStatus;
                try {
                    count = contentResolver.update(BooksContract.BOOKS_URI, cv,
                            "download_status = ?",
                            new String[]{srcStatus + ""});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return count;
            }
        }

    }

    public static int updateAuthorization(Context context, String userId, String itemId,
                                          int authorizationType) {
        // Sets authorization_type on the row of one user and item. deleteBookAndFile passes -1
        // here, and revokeAuthorization and resetFreeAuthorization write the same -1 for whole
        // groups of rows. Returns the row count, or 0 for a null Context or a caught exception.
        int ret = 0;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                ContentValues cv = new ContentValues();
                cv.put("authorization_type", authorizationType);
                try {
                    ret = contentResolver.update(BooksContract.BOOKS_URI, cv,
                            "user_id = ? and item_id= ? ", new String[]{
                                    userId, itemId});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    public static int updateSp(Context context, long bookId, int sp) {
        // Ids of 0 or below return 0 without a query, so only saved rows are touched. The sp value
        // is written as given.
        int ret = 0;
        if (context != null) {
            if (bookId > 0) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("sp", sp);
                    try {
                        ret = contentResolver.update(BooksContract.BOOKS_URI, cv,
                                "_id = ? ", new String[]{bookId + ""});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    public static int deleteBookAndFile(Context context, BookInfo bookInfo) {
        // Removes the cached content and the license file first, then keeps the row but sets its
        // authorization_type to -1. The return value is updateAuthorization's row count and does
        // not show whether the file was deleted. A null bookInfo passes deleteBookFile's check and
        // then throws NullPointerException at getUserId.
        deleteBookFile(context, bookInfo);
        return BookDao.updateAuthorization(context, bookInfo.getUserId(),
                bookInfo.getItemId(), -1);
    }

    public static boolean deleteBookFile(final Context context, BookInfo bookInfo) {
        // Clears this user's cache rows for the item through BookCacheDao, then deletes the file
        // at getLicenseFilePath. The result is only the file deletion's result, and it is false
        // when context or bookInfo is null.
        boolean ret = false;
        if (context != null && bookInfo != null) {
            BookCacheDao.deleteByUserAndItem(context, bookInfo.getUserId(), bookInfo.getItemId());
            ret = FileUtils3.deleteFile(bookInfo.getLicenseFilePath());
        }
        return ret;
    }

    public static void saveBookFile(final Context context, final BookInfo bookInfo, byte[] data)
            throws IOException {
        // The item's cache rows are deleted before the new bytes are written. Commons IO
        // writeByteArrayToFile creates missing parent directories and replaces an existing file.
        // IO failures reach the caller as IOException. Null context or bookInfo writes nothing.
        if (context != null && bookInfo != null) {
            BookCacheDao.deleteByUserAndItem(context, bookInfo.getUserId(), bookInfo.getItemId());
            FileUtils.writeByteArrayToFile(new File(bookInfo.getLicenseFilePath()), data);
        }
    }

    public static void saveBookExtraFile(final Context context, final BookInfo bookInfo, byte[] data)
            throws IOException {
        // Same steps as saveBookFile, except the bytes go to getLicenseFileWithSuffix, so the main
        // license file is left as it is. The item's cache rows are still cleared.
        if (context != null && bookInfo != null) {
            BookCacheDao.deleteByUserAndItem(context, bookInfo.getUserId(), bookInfo.getItemId());
            FileUtils.writeByteArrayToFile(new File(bookInfo.getLicenseFileWithSuffix()), data);
        }
    }

    public static int revokeAuthorization(Context context, String userId) {
        // Handles one user's rows with authorization_type 2 in two steps. First, and only when
        // external storage is available, it loads each such row and deletes its files through
        // deleteBookFile. Then, whether or not that step ran, it sets authorization_type to -1 on
        // the same rows. Returns the number of rows updated. The context must not be null, and
        // exceptions from the final update are not caught.
        ContentResolver contentResolver = context.getContentResolver();

        if (contentResolver == null) {
            return 0;
        } else {
            if (AndroidUtil.isExternalStorageAvailable()) {
                Cursor cursor = null;
                try {
                    //清除授权类型为2的书籍文件
                    contentResolver = context.getContentResolver();
                    // This query must run before the update below, because it selects rows by the
                    // value 2 that the update then replaces with -1.
                    cursor = contentResolver.query(BooksContract.BOOKS_URI, null,
                            "user_id = ? and (authorization_type = ? )",
                            new String[]{userId, "2"}, null);
                    if (cursor != null) {
                        int size = cursor.getCount();
                        if (size > 0) {
                            // Each row is read into a fresh BookInfo so deleteBookFile gets that
                            // row's user, item and license path. An exception in the loop is
                            // swallowed and skips the remaining rows, but the authorization update
                            // below still runs.
                            while (cursor.moveToNext()) {
                                BookInfo tmpBook = new BookInfo();
                                tmpBook.readFromCursor(cursor);
                                BookDao.deleteBookFile(context, tmpBook);
                            }
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            ContentValues cv = new ContentValues();
            cv.put("authorization_type", -1);
            int ret = 0;
            ret = contentResolver
                    .update(BooksContract.BOOKS_URI, cv, "user_id = ? and authorization_type = ? ",
                            new String[]{userId, "2"});

            return ret;
        }
    }

    /**
     * 重置授权状态
     */
    public static int resetFreeAuthorization(Context context, String userId) {
        // Changes authorization_type 0 to -1 for every row of the user, and leaves rows of any
        // other type alone. The context must not be null, and provider exceptions are not caught.
        int count = 0;
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            ContentValues cv = new ContentValues();
            cv.put("authorization_type", -1);

            count = contentResolver
                    .update(BooksContract.BOOKS_URI, cv, "user_id = ? and authorization_type = ? ",
                            new String[]{userId, "0"});
        }

        return count;
    }

    public static int updateCloudSync(Context context, String userId, String itemId, String time,
                                      String version) {
        // Stores the sync timestamp and the server id together, both as given strings, on the row
        // of one user and item. updateCloudSyncStamp writes only the timestamp. Returns the row
        // count, or 0 for a null Context or a caught exception.
        int updatedCount = 0;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("cloud_sync_stamp", time);
                    cv.put("cloud_sync_server_id", version);
                    updatedCount = contentResolver.update(BooksContract.BOOKS_URI, cv,
                            "user_id = ? and item_id = ?", new String[]{userId,
                                    itemId});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return updatedCount;
    }

    public static int updateCloudSyncStamp(Context context, String userId, String itemId,
                                           String time) {
        // Writes only cloud_sync_stamp and leaves cloud_sync_server_id as it was. The selection
        // and return value are the same as in updateCloudSync.
        int updatedCount = 0;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("cloud_sync_stamp", time);
                    updatedCount = contentResolver.update(BooksContract.BOOKS_URI, cv,
                            "user_id = ? and item_id = ?", new String[]{userId,
                                    itemId});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return updatedCount;
    }

    public static int updateSaleType(Context context, String userId, String itemId, String saleType) {
        // Stores sale_type as a string on the row of one user and item. Returns the row count, or
        // 0.
        int updatedCount = 0;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("sale_type", saleType);
                    updatedCount = contentResolver.update(BooksContract.BOOKS_URI, cv,
                            "user_id = ? and item_id = ?", new String[]{userId,
                                    itemId});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return updatedCount;
    }

    /**
     * 更新下载状态及已下载大小
     */
    public static int updateDownloadState(Context context, long bookId, int srcStatus,
                                          long downloadFileSize) {
        // Returns 0 for a null Context or a bookId of 0. A negative downloadFileSize leaves the
        // stored size untouched, so passing -1 updates only the status. Status 0 also stamps
        // download_time: updateDownloadState(ctx, 8, 0, 2048) writes download_status 0,
        // downloaded_file_size 2048 and the current clock value. Any other status leaves
        // download_time as it is.
        int updatedCount = 0;
        if (context == null) {
            return updatedCount;
        } else if (bookId == 0) {
            return updatedCount;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return updatedCount;
            } else {
                ContentValues cv = new ContentValues();
                cv.put("download_status", srcStatus);
                if (downloadFileSize >= 0) {
                    cv.put("downloaded_file_size", downloadFileSize);
                }
                if (srcStatus == 0) {
                    cv.put("download_time", System.currentTimeMillis());
                }
                try {
                    updatedCount = contentResolver.update(BooksContract.BOOKS_URI, cv,
                            "_id = ?", new String[]{bookId + ""});
                } catch (Exception e) {
                    e.printStackTrace();
                    // 更新失败时返回srcStatus
                    updatedCount = srcStatus;
                }
            }
        }
        return updatedCount;
    }

    public static int updateDownloadUrl(Context context, long id, String downloadUrl,
                                        String srcMd5) {
        // Writes the download URL and its src_md5 in a single update by _id. Returns the row
        // count, or 0 for a null Context or a caught exception.
        int updatedCount = 0;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("download_url", downloadUrl);
                    cv.put("src_md5", srcMd5);
                    updatedCount = contentResolver.update(BooksContract.BOOKS_URI, cv,
                            "_id = ?", new String[]{id + ""});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return updatedCount;
    }

    public static int updateTimeField(Context context, long id, String timeField, long timestamp) {
        // The column name comes from the caller and is used unchanged as the ContentValues key, so
        // it must name a column of the table. Otherwise the provider's error is caught and 0 is
        // returned. The timestamp is stored as a long.
        int updatedCount = 0;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put(timeField, timestamp);
                    updatedCount = contentResolver.update(BooksContract.BOOKS_URI, cv,
                            "_id = ?", new String[]{id + ""});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return updatedCount;
    }

    public static int updateOpenCount(Context context, long id, int openedCount) {
        // Writes open_count by _id and returns the row count, or 0 for a null Context or resolver.
        int updatedCount = 0;
        if (context == null) {
            return updatedCount;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return updatedCount;
            } else {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("open_count", openedCount);
                    updatedCount = contentResolver.update(BooksContract.BOOKS_URI, cv,
                            "_id = ?", new String[]{id + ""});
                } catch (Exception e) {
                    e.printStackTrace();
                    // 更新失败时返回openedCount
                    updatedCount = openedCount;
                }
            }
            return updatedCount;
        }
    }

    public static int updateValidStr(Context context, long id, String validStr) {
        // Stores valid_str by _id. Returns the row count, or 0 for a null Context or a caught
        // exception.
        int updatedCount = 0;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("valid_str", validStr);
                    updatedCount = contentResolver.update(BooksContract.BOOKS_URI, cv,
                            "_id = ?", new String[]{id + ""});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return updatedCount;
    }

    public static int updateTotalWordCount(Context context, long id, long totalWordCount) {
        // Stores total_word_count as a long by _id. Returns the row count, or 0.
        int updatedCount = 0;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("total_word_count", totalWordCount);
                    updatedCount = contentResolver.update(BooksContract.BOOKS_URI, cv,
                            "_id = ?", new String[]{id + ""});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return updatedCount;
    }

    /**
     * 更新书籍信息
     */
    public static int updateBookInfo(Context context, String itemId, String bookName,
                                     String bookAuthor, String logoUrl) {
        // Matches every row with this item id, whatever its user. It rewrites name, author and
        // thumbnail_url, writes item_id back with the same value, and sets disable_notify to an
        // empty string. Returns how many rows changed.
        int updatedCount = 0;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("name", bookName);
                    cv.put("author", bookAuthor);
                    cv.put("thumbnail_url", logoUrl);
                    cv.put("item_id", itemId);
                    cv.put("disable_notify", "");

                    updatedCount = contentResolver.update(BooksContract.BOOKS_URI, cv,
                            "item_id = ?", new String[]{itemId});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return updatedCount;
    }


    /**
     * 判断数据库中是否存在特定的Book
     *
     * @return boolean 是否存在
     */
    public static boolean hasBook(Context context, String userId, String itemId) {
        // Returns false without querying when the user or item id is null or empty, so
        // insertBookIfAbsent treats such books as absent. Only the _id column is fetched, and one
        // matching row is enough for true. Query exceptions are printed and give false.
        boolean ret = false;
        if (context == null) {
            return ret;
        } else if (TextUtils.isEmpty(userId)) {
            return ret;
        } else if (TextUtils.isEmpty(itemId)) {
            return ret;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return ret;
            } else {
                Cursor cursor = null;
                try {
                    cursor = contentResolver.query(BooksContract.BOOKS_URI,
                            new String[]{"_id"},
                            "user_id = ? and  item_id = ?", new String[]{userId,
                                    itemId}, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        ret = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Answers from the in-memory map alone, without touching the provider, so the result depends
     * on loadCache having run and on the map updates made by other methods since. A null item id
     * gives false.
     */
    public static Boolean isInCache(String itemId) {
        synchronized (cachedItemIds) {
            return itemId != null && null != cachedItemIds && cachedItemIds.containsKey(itemId);
        }
    }

    /**
     * 加载书籍缓存
     */
    public static synchronized void loadCache(Context context) {
        // Fills the cache only once. If the map already holds any id, it returns at once, so
        // clearCache must run before a reload can happen. It lists the current user's book rows
        // (category_type 0) whose status is neither -1 nor -2. The method lock serializes
        // concurrent loads, while the map lock guards each read and write against the other
        // methods. A missing current user, or a null cursor, ends the call without adding
        // anything.
        if (context == null) {
            return;
        }
        synchronized (cachedItemIds) {
            if (!cachedItemIds.isEmpty()) {
                return;
            }
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
            if (userDO == null) return;
            Cursor cursor = null;
            try {
                cursor = contentResolver
                        .query(BooksContract.BOOKS_URI,
                                null,
                                "user_id = ? and (status != ? and status != ? ) and category_type = 0",
                                new String[]{userDO.getUserId(),
                                        Integer.toString(-1),
                                        Integer.toString(-2)},
                                "category_sort desc ,last_read_time desc");
                // One BookInfo is reused for every row because only its item id is read before the
                // next row overwrites it.
                BookInfo bookDO = new BookInfo();
                synchronized (cachedItemIds) {
                    while (cursor.moveToNext()) {
                        bookDO.readFromCursor(cursor);
                        cachedItemIds.put(bookDO.getItemId(), true);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Empties the map, which lets the next loadCache query the provider again.
     */
    public static void clearCache() {
        synchronized (cachedItemIds) {
            if (null != cachedItemIds) {
                cachedItemIds.clear();
            }
        }
    }

    /**
     * 查询一本书
     *
     * @return BookDO 如果不存在或则出错则返回null
     */
    public static BookInfo queryBookById(Context context, long id) {
        // Reads only the first row of the result. For an unknown id, moveToFirst is false and null
        // is returned, as it is for a null Context or a caught exception.
        if (context == null) {
            return null;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return null;
            } else {
                BookInfo bookDO = null;
                Cursor cursor = null;
                try {
                    cursor = contentResolver.query(BooksContract.BOOKS_URI, null,
                            "_id = ? ", new String[]{id + ""}, null);
                    if ((cursor != null) && (cursor.moveToFirst())) {
                        bookDO = new BookInfo();
                        bookDO.readFromCursor(cursor);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return bookDO;
            }
        }
    }

    public static BookInfo queryBookByUserAndItem(Context context, String userId, String itemId) {
        // Returns null without querying when the user or item id is empty. Otherwise it reads all
        // columns of the first matching row into a new BookInfo, or returns null if no row
        // matches.
        BookInfo bookDO = null;
        if (context == null) {
            return bookDO;
        } else if (TextUtils.isEmpty(userId)) {
            return null;
        } else if (TextUtils.isEmpty(itemId)) {
            return bookDO;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return bookDO;
            } else {
                Cursor cursor = null;
                try {
                    cursor = contentResolver.query(BooksContract.BOOKS_URI, null,
                            "user_id = ? and  item_id = ?", new String[]{userId,
                                    itemId}, null);
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        bookDO = new BookInfo();
                        bookDO.readFromCursor(cursor);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return bookDO;
            }
        }
    }

    /**
     * Matches on item id alone, so when several users hold the same item, the first row the
     * provider returns wins. The itemId is passed into the selection arguments without a check.
     */
    public static BookInfo queryBookByItemId(Context context, String itemId) {
        if (context == null) {
            return null;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return null;
            } else {
                BookInfo bookDO = null;
                Cursor cursor = null;
                try {
                    cursor = contentResolver.query(BooksContract.BOOKS_URI, null,
                            "item_id = ?", new String[]{itemId}, null);
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        bookDO = new BookInfo();
                        bookDO.readFromCursor(cursor);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return bookDO;
            }
        }
    }

    /**
     * Counts the user's rows whose charge_type is 2, 5 or 7 and whose download_status is anything
     * but 0. It fetches only _id and uses the cursor's row count. Errors give 0.
     */
    public static int countChargedBooks(Context context, String userId) {
        int count = 0;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                Cursor cursor = null;
                try {
                    cursor = contentResolver.query(BooksContract.BOOKS_URI,
                            new String[]{"_id"},
                            "user_id = ? and  ( charge_type = ? or charge_type = ? or charge_type = ? ) and download_status != ?",
                            new String[]{userId, "2", "5", "7", "0"}, null);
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
            }

        }
        return count;
    }

    /**
     * Counts the user's charge type 2 rows whose download_status is exactly 0, the rows that
     * countChargedBooks leaves out for that type. Errors give 0, the same as no rows.
     */
    public static int countPendingPaidBooks(Context context, String userId) {
        int count = 0;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                Cursor cursor = null;
                try {
                    cursor = contentResolver.query(BooksContract.BOOKS_URI,
                            new String[]{"_id"},
                            "user_id = ? and  charge_type = ? and download_status = ?", new String[]{userId,
                                    "2", "0"}, null);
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
            }

        }
        return count;
    }

    public static ArrayList<BookInfo> queryPendingBooks(Context context, String userId) {
        // Delegates to queryBooks with all columns and no sort, selecting the user's rows with
        // charge_type 5 and is_done 0. Returns null on error and an empty list when nothing
        // matches.
        String where = "user_id = ? and  charge_type = ? and is_done = ?";
        String[] whereArgs = new String[]{userId, "5", "0"};
        return queryBooks(context, null, where, whereArgs, null);
    }

    public static ArrayList<BookInfo> queryShelfBooks(Context context, String userId) {
        // The userId argument is only checked for null. The selection uses the current user's id
        // from ReaderRuntime, so passing another userId does not change the result. Lists book
        // rows (category_type 0) with charge_type 0, 1 or 7, highest category_sort first and then
        // the largest last_read_time. On any exception the partly filled list is dropped and null
        // is returned.
        ArrayList<BookInfo> ret = null;
        if (context == null) {
            return ret;
        } else if (userId == null) {
            return ret;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return ret;
            } else {
                UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
                if (userDO == null) return null;

                Cursor cursor = null;
                try {
                    cursor = contentResolver
                            .query(BooksContract.BOOKS_URI,
                                    null,
                                    "user_id = ? and (charge_type = ? or charge_type = ? or charge_type = ? ) and category_type =? ",
                                    new String[]{
                                            userDO.getUserId(),
                                            "0",
                                            "1",
                                            "7",
                                            "0"},
                                    "category_sort desc ,last_read_time desc");
                    int size = cursor.getCount();
                    ret = new ArrayList<BookInfo>(size);
                    while (cursor.moveToNext()) {
                        BookInfo tmp = new BookInfo();
                        tmp.readFromCursor(cursor);
                        ret.add(tmp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return ret;
            }
        }
    }

    public static ArrayList<BookInfo> queryBooksByCategory(Context context, String userId,
                                                           int category) {
        // Filters on the category_id column, not on category_parent as the folder methods do, and
        // applies no status filter and no sort order. Returns null for a null Context, an empty
        // user id or an exception.
        ArrayList<BookInfo> ret = null;
        if (context == null) return ret;
        if (TextUtils.isEmpty(userId)) {
            return ret;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return ret;
            } else {
                Cursor cursor = null;
                try {
                    cursor = contentResolver
                            .query(BooksContract.BOOKS_URI,
                                    null,
                                    "user_id = ? and category_id = ?", new String[]{userId,
                                            "" + category}, null);
                    int count = cursor.getCount();
                    ret = new ArrayList<BookInfo>(count);
                    while (cursor.moveToNext()) {
                        BookInfo bookDO = new BookInfo();
                        bookDO.readFromCursor(cursor);
                        ret.add(bookDO);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return ret;
            }
        }
    }

    public static ArrayList<BookInfo> queryFreeBooks(Context context, String userId) {
        // Lists the user's charge_type 0 rows, unsorted, leaving out status -1 and -2. Status -2
        // is the value resetBook and markBooksDeleted write. The result is the same as
        // queryBooksByChargeType with charge type 0.
        ArrayList<BookInfo> ret = null;
        if (context == null) return ret;
        else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) return ret;
            else {
                Cursor cursor = null;
                try {
                    cursor = contentResolver
                            .query(BooksContract.BOOKS_URI,
                                    null,
                                    "user_id = ? and charge_type = ? and status != ? and status != ?",
                                    new String[]{userId, "0", "-1", "-2"}, null);
                    int count = cursor.getCount();
                    ret = new ArrayList<BookInfo>(count);
                    while (cursor.moveToNext()) {
                        BookInfo bookDO = new BookInfo();
                        bookDO.readFromCursor(cursor);
                        ret.add(bookDO);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return ret;
        }
    }

    public static ArrayList<BookInfo> queryBooksByChargeType(Context context, String userId,
                                                             int chargeType) {
        // Works like queryFreeBooks for any charge type, with the same status exclusions, no sort
        // order and null on error.
        ArrayList<BookInfo> ret = null;
        if (context == null) {
            return ret;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return ret;
            } else {
                Cursor cursor = null;
                try {
                    cursor = contentResolver
                            .query(BooksContract.BOOKS_URI,
                                    null,
                                    "user_id = ? and charge_type = ? and status != ? and status != ?",
                                    new String[]{userId, chargeType + "", "-1", "-2"}, null);
                    int count = cursor.getCount();
                    ret = new ArrayList<BookInfo>(count);
                    while (cursor.moveToNext()) {
                        BookInfo bookDO = new BookInfo();
                        bookDO.readFromCursor(cursor);
                        ret.add(bookDO);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return ret;
            }
        }
    }

    public static ArrayList<BookInfo> queryBooks(Context context, String[] columns, String where,
                                                 String[] whereArgs, String sortOrder) {
        // Shared query helper: every argument goes to the provider unchanged, and each row is read
        // into a new BookInfo in cursor order. Returns null for a null Context, a null resolver, a
        // null cursor or any exception, and an empty list when nothing matches. When columns is a
        // projection, readFromCursor sees only those columns.
        ArrayList<BookInfo> ret = null;
        if (context == null) {
            return ret;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return ret;
            } else {
                Cursor cursor = null;
                try {

                    cursor = contentResolver.query(BooksContract.BOOKS_URI, columns, where,
                            whereArgs, sortOrder);
                    int count = cursor.getCount();
                    ret = new ArrayList<BookInfo>(count);
                    while (cursor.moveToNext()) {
                        BookInfo bookDO = new BookInfo();
                        bookDO.readFromCursor(cursor);
                        ret.add(bookDO);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return ret;
            }
        }
    }

    public static int queryIntValue(Context context, String[] columns, String where,
                                    String[] whereArgs) {
        // Returns the first column of the first row as an int, which suits projections that yield
        // one value, such as count(*). The sort order is passed as an empty string. With no rows,
        // getInt after the failed moveToNext throws, and the catch returns 0, the same as a stored
        // 0.
        int ret = 0;
        if (context == null) {
            return ret;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return ret;
            } else {
                Cursor cursor = null;
                try {

                    cursor = contentResolver.query(BooksContract.BOOKS_URI, columns, where,
                            whereArgs, "");
                    cursor.moveToNext();
                    ret = cursor.getInt(0);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return ret;
            }
        }
    }

    /**
     * 批量插入books
     */
    public static void insertBooks(Context context, ArrayList<BookInfo> books) {
        // Does nothing for a null or empty list, and the context must not be null. Each book's
        // category_sort is set on the caller's objects before the batch runs, so the list keeps
        // the assigned sorts even if applyBatch then fails. Failures are only printed.
        if (books == null) return;
        if (books.size() == 0) return;
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(
                books.size());
        // curMax holds the category_parent of the previous book. Long values never equal
        // Integer.MIN_VALUE in practice, so the first book always triggers a lookup. The stored
        // maximum is read only the first time a parent appears in the batch. Because the inserts
        // run only at the end, a parent that comes back after a different one continues from the
        // last sort assigned to it in this batch. For parents [-1, -1, 7] with stored maxima 3
        // and 0, the sorts are 4, 5, 1.
        long curMax = Integer.MIN_VALUE;
        int preMax = 0;
        HashMap<Long, Integer> parentMax = new HashMap<Long, Integer>();
        for (int i = 0; i < books.size(); i++) {
            BookInfo bookDO = books.get(i);
            if (curMax != bookDO.getCategoryParent()) {
                Integer known = parentMax.get(bookDO.getCategoryParent());
                preMax = known != null ? known
                        : maxCategorySort(context, bookDO.getCategoryParent());
                curMax = bookDO.getCategoryParent();
            }
            preMax++;
            parentMax.put(curMax, preMax);
            bookDO.setCategorySort(preMax);
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(BooksContract.BOOKS_URI).withValues(bookDO.toContentValues());
            ops.add(builder.build());
        }
        try {
            // All inserts go in one batch under the provider authority. The returned results are
            // discarded, and an exception is only printed.
            contentResolver.applyBatch("com.taobao.reader", ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyBookBatch(Context context, ArrayList<BookInfo> addList,
                                      ArrayList<BookInfo> delList, ArrayList<BookInfo> modList,
                                      ArrayList<BookInfo> changeCategoryList) {
        // Builds one batch in a fixed order: deletes by _id, then inserts, then full-row updates
        // from modList, then the updates from changeCategoryList. Any list may be null or empty.
        // The context must not be null, and a failure of the batch is only printed.
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        if (delList != null && delList.size() > 0) {
            for (BookInfo bookDO : delList) {
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newDelete(BooksContract.BOOKS_URI)
                        .withSelection("_id=?",
                                new String[]{bookDO.getId() + ""});
                ops.add(builder.build());
            }
        }
        if (addList != null && addList.size() > 0) {
            // The top-level maximum (parent -1) is read once and counted up locally, whatever each
            // added book's own category_parent is. With a top-level maximum of 10, three added
            // books get 11, 12 and 13 in list order.
            int parentSort = maxCategorySort(context, -1L);
            for (BookInfo bookDO : addList) {
                parentSort++;
                bookDO.setCategorySort(parentSort);
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(BooksContract.BOOKS_URI).withValues(bookDO.toContentValues());
                ops.add(builder.build());
            }
        }
        if (modList != null && modList.size() > 0) {
            for (BookInfo bookDO : modList) {
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newUpdate(BooksContract.BOOKS_URI)
                        .withSelection("_id=?",
                                new String[]{bookDO.getId() + ""})
                        .withValues(bookDO.toContentValues());
                ops.add(builder.build());
            }
        }
        if (changeCategoryList != null && changeCategoryList.size() > 0) {
            for (BookInfo bookDO : changeCategoryList) {
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newUpdate(BooksContract.BOOKS_URI)
                        .withSelection("_id=?",
                                new String[]{bookDO.getId() + ""})
                        .withValues(bookDO.toContentValues("status", String.valueOf(-2)));
                ops.add(builder.build());
            }
        }
        try {

            contentResolver.applyBatch("com.taobao.reader", ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int saveReadPosition(Context context, long bookId, int chapterIndex,
                                       String title, int offset, int units, int readPageCount,
                                       int openedCount, Boolean isReadComplete) {
        // Encodes the position as title,offset,units,chapterIndex, first replacing commas in the
        // title with _@_ so the four fields can be split on commas. Title "A,B" at offset 120,
        // units 3, chapter 5 becomes "A_@_B,120,3,5". An empty title is left as is, and a null
        // title becomes the text null through string concatenation. updateReadPosition stores the
        // result.
        if (!TextUtils.isEmpty(title)) {
            title = title.replace(",", "_@_");
        }
        String readPosition = title + "," + offset + "," + units + "," + chapterIndex;
        return updateReadPosition(context, bookId, readPosition, readPageCount, openedCount,
                isReadComplete);
    }

    public static int saveReadProgress(Context context, long bookId, int readPageCount,
                                       int totalPageCount, int openedCount, Boolean isReadComplete) {
        // Stores read_page_count, total_page_count and open_count, and stamps last_read_time with
        // the current time. Status is set only when isReadComplete is given: true writes 2, false
        // writes 1, and null leaves status unchanged. countFinishedBooks counts the rows with
        // status 2. Exceptions are swallowed and give 0.
        int updatedCount = 0;
        if (context == null) {
            return updatedCount;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return updatedCount;
            } else {
                ContentValues cv = new ContentValues();
                cv.put("read_page_count", readPageCount);
                cv.put("total_page_count", totalPageCount);
                cv.put("open_count", openedCount);
                long currTime = System.currentTimeMillis();
                cv.put("last_read_time", currTime);
                if (isReadComplete != null) {
                    cv.put("status",
                            isReadComplete ? 2 : 1);
                }
                try {
                    updatedCount = contentResolver.update(BooksContract.BOOKS_URI, cv,
                            "_id = ?", new String[]{bookId + ""});
                } catch (Exception e) {

                }
                return updatedCount;
            }
        }
    }

    public static int updateReadPosition(Context context, long bookId, String readPosition,
                                         int readPageCount, int openedCount, Boolean isReadComplete) {
        // Same as saveReadProgress, except it writes last_read_position instead of
        // total_page_count. The position string is stored exactly as passed.
        int updatedCount = 0;
        if (context == null) {
            return updatedCount;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return updatedCount;
            } else {
                ContentValues cv = new ContentValues();
                cv.put("last_read_position", readPosition);
                cv.put("read_page_count", readPageCount);
                cv.put("open_count", openedCount);
                long currTime = System.currentTimeMillis();
                cv.put("last_read_time", currTime);
                if (isReadComplete != null) {
                    cv.put("status",
                            isReadComplete ? 2 : 1);
                }
                try {
                    updatedCount = contentResolver.update(BooksContract.BOOKS_URI, cv,
                            "_id = ?", new String[]{bookId + ""});
                } catch (Exception e) {

                }
                return updatedCount;
            }
        }
    }

    public static int updateTocInfo(Context context, long bookId, int totalPageCount,
                                    String tocVersion, String chapterAuthInfo, String tocString) {
        // Writes toc_version, chapter_auth_info, toc_string and total_page_count in one update by
        // _id. Provider exceptions reach the caller, since there is no try block here.
        int ret = 0;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                ContentValues cv = new ContentValues();
                cv.put("toc_version", tocVersion);
                cv.put("chapter_auth_info", chapterAuthInfo);
                cv.put("toc_string", tocString);
                cv.put("total_page_count", totalPageCount);
                ret = contentResolver.update(BooksContract.BOOKS_URI, cv,
                        "_id = ?", new String[]{bookId + ""});
            }
        }
        return ret;
    }

    public static int updateTotalPageCount(Context context, long bookId, int totalPageCount) {
        // Writes only total_page_count by _id. Provider exceptions are not caught.
        int ret = 0;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                ContentValues cv = new ContentValues();
                cv.put("total_page_count", totalPageCount);
                ret = contentResolver.update(BooksContract.BOOKS_URI, cv,
                        "_id = ?", new String[]{bookId + ""});
            }
        }
        return ret;
    }

    public static int updateFontSize(Context context, long bookId, long fontSize, int totalPageCount) {
        // Writes font_size and total_page_count in the same update, so the two change together.
        // Provider exceptions are not caught.
        int ret = 0;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                ContentValues cv = new ContentValues();
                cv.put("font_size", fontSize);
                cv.put("total_page_count", totalPageCount);
                ret = contentResolver.update(BooksContract.BOOKS_URI, cv,
                        "_id = ?", new String[]{bookId + ""});
            }

        }
        return ret;
    }

    public static int updateTocString(Context context, long bookId, String tocStrig) {
        // An empty or null TOC string returns 0 without writing, so toc_string cannot be cleared
        // through this method.
        int ret = 0;
        if (context != null && !TextUtils.isEmpty(tocStrig)) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                ContentValues cv = new ContentValues();
                cv.put("toc_string", tocStrig);
                ret = contentResolver.update(BooksContract.BOOKS_URI, cv,
                        "_id = ?", new String[]{bookId + ""});
            }

        }
        return ret;
    }

    public static int updateChapterAuth(Context context, long bookId, String chapterAuth) {
        // Uses the same guard as updateTocString: empty input writes nothing and returns 0.
        int ret = 0;
        if (context != null && !TextUtils.isEmpty(chapterAuth)) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                ContentValues cv = new ContentValues();
                cv.put("chapter_auth_info", chapterAuth);
                ret = contentResolver.update(BooksContract.BOOKS_URI, cv,
                        "_id = ?", new String[]{bookId + ""});
            }

        }
        return ret;
    }

    public static int updateTocAndVersion(Context context, long bookId, String tocString,
                                          String version) {
        // Requires both the TOC string and the version to be non-empty. It stores them and resets
        // update_flag to 0, the column that updateBookFlag sets for every row of an item.
        int ret = 0;
        if (context != null && !TextUtils.isEmpty(tocString) && !TextUtils.isEmpty(version)) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                ContentValues cv = new ContentValues();
                cv.put("toc_string", tocString);
                cv.put("toc_version", version);
                cv.put("update_flag", 0);
                ret = contentResolver.update(BooksContract.BOOKS_URI, cv,
                        "_id = ?", new String[]{bookId + ""});
            }

        }
        return ret;
    }

    public static ArrayList<BookInfo> queryCategories(Context context, String userId) {
        // Lists the user's folder rows (category_type 1) with status 0 or above, highest
        // category_sort first. updateCategorySubCount and updateCategoryThumbnails call it when no
        // list is passed. A null cursor or any exception gives null.
        ArrayList<BookInfo> ret = null;
        if (context == null) return ret;
        if (TextUtils.isEmpty(userId)) return ret;

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return ret;
        } else {
            Cursor cursor = null;
            try {
                cursor = contentResolver
                        .query(BooksContract.BOOKS_URI,
                                null,
                                "user_id = ? and category_type =? and status >= 0",
                                new String[]{userId, "1"},
                                "category_sort desc");
                int count = cursor.getCount();
                ret = new ArrayList<BookInfo>(count);
                while (cursor.moveToNext()) {
                    BookInfo bookDO = new BookInfo();
                    bookDO.readFromCursor(cursor);
                    ret.add(bookDO);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return ret;
        }
    }

    public static int maxCategorySort(Context context, long categoryParent) {
        // Returns -1 when the Context, resolver or current user is missing, which
        // moveBooksToCategory treats as a reason to stop. Otherwise it scans category_sort over
        // the current user's rows under the given parent and keeps the largest value, starting
        // from 0. Sorts 3, 7 and 5 give 7, while no rows or only negative sorts give 0. An
        // exception also gives 0.
        int ret = -1;
        if (context == null) {
            return ret;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return ret;
            } else {
                UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
                if (userDO == null) {
                    return ret;
                }
                ret = 0;
                Cursor cursor = null;
                try {
                    cursor = contentResolver.query(BooksContract.BOOKS_URI,
                            new String[]{"category_sort"},
                            "user_id = ? and category_parent =? ",
                            new String[]{userDO.getUserId(), categoryParent + ""}, null);
                    while (cursor.moveToNext()) {
                        int sort = cursor.getInt(0);
                        if (sort > ret) {
                            ret = sort;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = 0;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return ret;
            }
        }
    }

    public static int moveBooksToCategory(Context context, HashMap<Long, BookInfo> selectBookDOs,
                                          long targetCategory) {
        // Sorts the selected books by their current category_sort, ascending, and numbers them
        // upward from the target folder's maximum, so their relative order survives the move. With
        // a target maximum of 4 and selected sorts 9, 2 and 5, the books sorted 2, 5 and 9 get 5,
        // 6 and 7. Returns 0 when maxCategorySort gives -1 or nothing is selected, -1 when the
        // resolver is null, and otherwise the number of batch results.
        int ret = 0;
        int sort = maxCategorySort(context, targetCategory);
        if (sort == -1) {
            return ret;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return -1;
            } else {
                ArrayList<Map.Entry<Long, BookInfo>> list = null;
                if (selectBookDOs != null && selectBookDOs.size() > 0) {
                    list = new ArrayList<Map.Entry<Long, BookInfo>>(selectBookDOs.entrySet());
                    Collections.sort(list, new Comparator<Map.Entry<Long, BookInfo>>() {
                        public int compare(Map.Entry<Long, BookInfo> object1,
                                           Map.Entry<Long, BookInfo> object2) {
                            BookInfo bookDO1 = object1.getValue();
                            BookInfo bookDO2 = object2.getValue();
                            if (bookDO1 != null && bookDO2 != null) {
                                return bookDO1.getCategorySort() - bookDO2.getCategorySort();
                            } else {
                                return 1;
                            }
                        }
                    });
                }
                if (list == null) {
                    return ret;
                } else {
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(
                            list.size());
                    for (int i = 0; i < list.size(); i++) {
                        Map.Entry<Long, BookInfo> book = list.get(i);
                        BookInfo bookDO = book.getValue();
                        ContentValues values = new ContentValues();
                        values.put("category_parent", targetCategory);
                        values.put("category_sort", ++sort);
                        // Each moved book's backup status is taken from consumeBackupStatus on the
                        // selected object and written together with the new parent and sort.
                        values.put("backup_status",
                                bookDO.consumeBackupStatus());
                        ContentProviderOperation.Builder builder = ContentProviderOperation
                                .newUpdate(BooksContract.BOOKS_URI)
                                .withValues(values)
                                .withSelection("_id = ?",
                                        new String[]{bookDO.getId() + ""});
                        ops.add(builder.build());
                    }
                    try {
                        ret = contentResolver.applyBatch("com.taobao.reader", ops).length;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return ret;
                }
            }
        }
    }

    public static ArrayList<BookInfo> queryCategoryBooks(Context context, String userId,
                                                         long category) {
        // As in queryShelfBooks, userId is only null-checked, and the rows come from the current
        // user. Lists book rows (category_type 0) under one folder with status 0 or above. The
        // leading category_type desc term does not change the order inside this filter, since
        // every row has type 0.
        ArrayList<BookInfo> ret = null;
        if (context == null) {
            return ret;
        } else if (userId == null) {
            return ret;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) return ret;
            else {
                UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
                if (userDO == null) return null;
                else {
                    Cursor cursor = null;
                    try {
                        String order = "category_type desc ,category_sort desc ,last_read_time desc";
                        cursor = contentResolver
                                .query(BooksContract.BOOKS_URI,
                                        null,
                                        "user_id = ? and category_type = ? and category_parent = ? and status >= 0",
                                        new String[]{userDO.getUserId(), "0", category + ""},
                                        order);
                        int count = cursor.getCount();
                        ret = new ArrayList<BookInfo>(count);
                        while (cursor.moveToNext()) {
                            BookInfo bookDO = new BookInfo();
                            bookDO.readFromCursor(cursor);
                            ret.add(bookDO);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = null;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    return ret;
                }
            }
        }
    }

    public static ArrayList<BookInfo> queryTopLevelBooks(Context context, String userId) {
        // Returns both books and folders whose category_parent is -1 and whose status is 0 or
        // above, in ascending order. Books (type 0) come before folders (type 1), then the
        // smallest last_read_time first, then the oldest gmt_create. The order is the reverse of
        // the descending lists above.
        ArrayList<BookInfo> ret = null;
        if (context == null) {
            return ret;
        } else if (TextUtils.isEmpty(userId)) {
            return ret;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) return ret;
            else {
                Cursor cursor = null;
                try {
                    String order = "category_type asc ,last_read_time asc, gmt_create asc";
                    cursor = contentResolver
                            .query(BooksContract.BOOKS_URI,
                                    null,
                                    "user_id = ? and category_parent = -1  and status >= 0",
                                    new String[]{userId}, order);
                    int count = cursor.getCount();
                    ret = new ArrayList<BookInfo>(count);
                    while (cursor.moveToNext()) {
                        BookInfo bookDO = new BookInfo();
                        bookDO.readFromCursor(cursor);
                        ret.add(bookDO);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return ret;
            }
        }
    }

    public static ArrayList<BookInfo> queryCategoryBooksPage(Context context, String userId,
                                                             long catId, int limit, int offset) {
        // Pages through one folder's book rows by appending LIMIT and OFFSET to the sort order.
        // Limit 4 with offset 0 gives "category_sort desc ,category_type desc ,last_read_time desc
        // limit 4 offset 0". updateCategoryThumbnails makes that exact call to get up to four
        // covers. Unlike queryCategoryBooks, the user comes from the parameter.
        ArrayList<BookInfo> ret = null;
        if (context == null) {
            return ret;
        } else if (TextUtils.isEmpty(userId)) {
            return ret;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return ret;
            } else {
                Cursor cursor = null;
                try {
                    StringBuilder orderbuilder = new StringBuilder();
                    orderbuilder.append("category_sort").append(" desc ,")
                            .append("category_type").append(" desc ,")
                            .append("last_read_time").append(" desc ")
                            .append("limit ").append(limit).append(" offset ").append(offset);
                    cursor = contentResolver.query(BooksContract.BOOKS_URI, null,
                            "user_id = ? and category_type = ? and category_parent = ? and status >= 0 ",
                            new String[]{userId, "0", catId + ""}, orderbuilder.toString());
                    int count = cursor.getCount();
                    ret = new ArrayList<BookInfo>(count);
                    while (cursor.moveToNext()) {
                        BookInfo bookDO = new BookInfo();
                        bookDO.readFromCursor(cursor);
                        ret.add(bookDO);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return ret;
            }
        }
    }

    public static int countFinishedBooks(Context context, String userId) {
        // Counts the user's rows with status 2, the value saveReadProgress and updateReadPosition
        // write when isReadComplete is true. All columns are fetched only to count the rows.
        int ret = 0;
        if (context == null) {
            return ret;
        } else if (TextUtils.isEmpty(userId)) {
            return ret;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return ret;
            } else {
                Cursor cursor = null;
                try {
                    cursor = contentResolver.query(BooksContract.BOOKS_URI, null,
                            "user_id = ? and status = ? ", new String[]{userId,
                                    "2"}, null);
                    if (cursor != null) {
                        ret = cursor.getCount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return ret;
            }
        }
    }

    public static int updateBookName(Context context, BookInfo bookDO) {
        // A non-empty name is written together with the backup status from consumeBackupStatus.
        // With an empty name the ContentValues stay empty. The row is chosen as in updateBook: by
        // _id when it is positive, otherwise by user and item id.
        int ret = 0;
        if (context == null) {
            return ret;
        } else if (bookDO == null) {
            return ret;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return ret;
            } else {
                try {
                    ContentValues values = new ContentValues();
                    if (!TextUtils.isEmpty(bookDO.getName())) {
                        values.put("name", bookDO.getName());
                        values.put("backup_status",
                                bookDO.consumeBackupStatus());
                    }
                    if (bookDO.getId() > 0) {
                        ret = contentResolver.update(BooksContract.BOOKS_URI, values,
                                "_id = ?  ",
                                new String[]{bookDO.getId() + ""});
                    } else {
                        ret = contentResolver.update(BooksContract.BOOKS_URI, values,
                                "user_id = ? and  item_id = ?",
                                new String[]{bookDO.getUserId(), bookDO.getItemId()});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }


    public static int markBooksDeleted(Context context, List<BookInfo> bookInfoList) {
        // Soft delete: the rows stay but get the same values as resetBook, except that
        // backup_status is set to -1. The selection is one _id =? term per book, joined by or. The
        // item ids leave the cache while the terms are built. A null or empty list throws inside
        // the try and gives 0, and so does any provider error, without printing.
        int ret = 0;
        if (context == null) {
            return ret;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (null == contentResolver) {
                return ret;
            }

            try {
                ContentValues values = new ContentValues();
                values.put("status", -2);
                values.put("download_status", 1);
                values.put("category_parent", -1);
                values.put("category_sort", 0);
                values.put("backup_status", -1);
                StringBuilder whereBuilder = new StringBuilder();
                String[] whereArgs = new String[bookInfoList.size()];
                int idx = 0;
                for (BookInfo bookInfo : bookInfoList) {
                    whereBuilder.append("_id").append(" =? ").append(" or ");
                    whereArgs[idx++] = String.valueOf(bookInfo.getId());
                    synchronized (cachedItemIds) {
                        if (cachedItemIds != null && cachedItemIds.containsKey(bookInfo.getItemId())) {
                            cachedItemIds.remove(bookInfo.getItemId());
                        }
                    }
                }
                // Removes the trailing or while keeping its last space. For two books the builder
                // holds "_id =?  or _id =?  or ", and deleting from length-4 to length-1 leaves
                // "_id =?  or _id =?  ".
                whereBuilder.delete(whereBuilder.length() - 4, whereBuilder.length() - 1);
                String whereClause = whereBuilder.toString();
                ret = contentResolver.update(BooksContract.BOOKS_URI,
                        values, whereClause, whereArgs);
            } catch (Exception e) {
            }

        }
        return ret;
    }

    public static int deleteBooks(Context context, List<BookInfo> bookInfoList) {
        // Hard delete of the listed rows by _id, using the same or-joined selection, trimming and
        // cache removal as markBooksDeleted. Null or empty lists return 0 before anything is
        // built, and so does a missing current user, even though the selection does not use that
        // user. Returns the provider's deleted-row count.
        int ret = 0;
        if (context == null) {
            return ret;
        } else if (bookInfoList == null) {
            return ret;
        } else if (bookInfoList.size() == 0) {
            return ret;
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            if (null == contentResolver) {
                return ret;
            }
            UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
            if (null == userDO) {
                return ret;
            }
            try {

                StringBuilder whereBuilder = new StringBuilder();
                String[] whereArgs = new String[bookInfoList.size()];
                int idx = 0;
                for (BookInfo bookInfo : bookInfoList) {
                    whereBuilder.append("_id").append(" =? ").append(" or ");
                    whereArgs[idx++] = String.valueOf(bookInfo.getId());
                    synchronized (cachedItemIds) {
                        if (cachedItemIds != null && cachedItemIds.containsKey(bookInfo.getItemId())) {
                            cachedItemIds.remove(bookInfo.getItemId());
                        }
                    }
                }
                whereBuilder.delete(whereBuilder.length() - 4, whereBuilder.length() - 1);
                String whereClause = whereBuilder.toString();
                ret = contentResolver.delete(BooksContract.BOOKS_URI,
                        whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return ret;
    }

    /**
     * 更新文件夹下的subcount
     */
    public static void updateCategorySubCount(Context context, String userId,
                                              ArrayList<BookInfo> categories) {
        // For each folder, counts the rows whose category_parent is the folder's _id and whose
        // status is 0 or above, across all users. Positive counts are written to
        // category_sub_count in one batch. A folder whose count is 0 is not updated here, and
        // persist is called on it instead. With a null list the folders come from queryCategories.
        // Nothing happens for a null Context, an empty user id or an empty list.
        if (context == null) return;
        if (TextUtils.isEmpty(userId)) return;
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) return;
        if (categories == null) {
            categories = queryCategories(context, userId);
        }
        if (categories == null) return;
        if (categories.size() <= 0) return;
        ArrayList<Pair<Long, Long>> updateList = new ArrayList<Pair<Long, Long>>();
        for (int i = 0; i < categories.size(); i++) {
            BookInfo category = categories.get(i);
            if (category == null) continue;
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(BooksContract.BOOKS_URI, new String[]{"count(*)"},
                        "category_parent = ? and status >= 0",
                        new String[]{category.getId() + ""}, null);
                // count(*) returns one row. The value is read as an int and widened to long for
                // the pair.
                if (cursor.moveToNext()) {
                    long count = cursor.getInt(0);
                    if (count > 0) {
                        updateList.add(new Pair<Long, Long>(category.getId(), count));
                    } else {
                        category.persist(context);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < updateList.size(); i++) {
            Pair<Long, Long> item = updateList.get(i);
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newUpdate(BooksContract.BOOKS_URI)
                    .withValue("category_sub_count", item.second)
                    .withSelection("_id=?", new String[]{item.first + ""});
            ops.add(builder.build());
        }
        try {
            contentResolver.applyBatch("com.taobao.reader", ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    public static void updateCategorySubCountCurrentUser(Context context, ArrayList<BookInfo> covers) {
        // Runs updateCategorySubCount for the user from ReaderRuntime, and does nothing when no
        // user is set.
        UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
        if (userDO == null) return;
        updateCategorySubCount(context, userDO.getUserId(), covers);
    }

    /**
     * 更新目录封面
     */
    public static void updateCategoryThumbnails(Context context, String userId,
                                                ArrayList<BookInfo> categories) {
        // For each folder, takes up to four of its books from queryCategoryBooksPage, in that
        // method's descending order, and turns their item id and thumbnail URL pairs into JSON
        // with PairJsonConverter. The JSON becomes the folder's thumbnail_url, both on the
        // in-memory object and, through one batch, in the table. Folders with no books, or whose
        // page query fails, keep their old thumbnail. The context must not be null.
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) return;
        if (categories == null) {
            categories = queryCategories(context, userId);
        }
        if (categories == null) return;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < categories.size(); i++) {
            BookInfo category = categories.get(i);
            if (category == null) continue;
            ArrayList<BookInfo> preCovers = queryCategoryBooksPage(context, userId,
                    category.getId(), 4, 0);
            if (preCovers != null) {
                if (preCovers.size() > 0) {
                    ArrayList<Pair<String, String>> categoryCover = new ArrayList<Pair<String, String>>();
                    for (int j = 0; j < preCovers.size(); j++) {
                        BookInfo bookDO = preCovers.get(j);
                        categoryCover.add(new Pair<String, String>(bookDO.getItemId(), bookDO
                                .getThumbnailUrl()));
                    }
                    String thubmUrl = PairJsonConverter.toJson(categoryCover);
                    category.setThumbnailUrl(thubmUrl);
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newUpdate(BooksContract.BOOKS_URI)
                            .withSelection("_id=?",
                                    new String[]{category.getId() + ""})
                            .withValue("thumbnail_url", thubmUrl);
                    ops.add(builder.build());
                }
            }
        }
        try {
            contentResolver.applyBatch("com.taobao.reader", ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    public static void updateCategoryThumbnailsCurrentUser(Context context, ArrayList<BookInfo> covers) {
        // Runs updateCategoryThumbnails for the user from ReaderRuntime. Without a current user,
        // nothing is written.
        UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
        if (userDO == null) return;
        updateCategoryThumbnails(context, userDO.getUserId(), covers);
    }

    public static void updateCategorySort(Context context, ArrayList<BookInfo> books) {
        // Writes each book's in-memory category_sort to its row by _id in one batch, and changes
        // nothing else. The context must not be null. A null or empty list sends an empty batch,
        // and failures are only printed.
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        if (books != null && books.size() > 0) {
            for (int i = 0; i < books.size(); i++) {
                BookInfo bookDO = books.get(i);
                ContentValues values = new ContentValues();
                values.put("category_sort", bookDO.getCategorySort());
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newUpdate(BooksContract.BOOKS_URI)
                        .withSelection("_id=?",
                                new String[]{bookDO.getId() + ""})
                        .withValues(values);
                ops.add(builder.build());
            }
        }
        try {
            contentResolver.applyBatch("com.taobao.reader", ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateCategorySortOne(Context context, BookInfo book) {
        // Single-row form of updateCategorySort that runs without a batch. The book must not be
        // null.
        if (context == null) return;
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) return;
        ContentValues values = new ContentValues();
        values.put("category_sort", book.getCategorySort());
        try {
            contentResolver.update(BooksContract.BOOKS_URI, values, "_id = ?",
                    new String[]{book.getId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateBookSortAndParent(Context context, List<BookInfo> books) {
        // Writes category_sort, category_parent and the backup status from consumeBackupStatus for
        // each book in one batch. mergeBookIntoCategory uses it to commit its changes. The context
        // must not be null, and failures are only printed.
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        if (books != null && books.size() > 0) {
            for (int i = 0; i < books.size(); i++) {
                BookInfo bookDO = books.get(i);
                ContentValues values = new ContentValues();
                values.put("category_sort", bookDO.getCategorySort());
                values.put("category_parent", bookDO.getCategoryParent());
                values.put("backup_status", bookDO.consumeBackupStatus());
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newUpdate(BooksContract.BOOKS_URI)
                        .withSelection("_id=?",
                                new String[]{bookDO.getId() + ""})
                        .withValues(values);
                ops.add(builder.build());
            }
        }
        try {
            contentResolver.applyBatch("com.taobao.reader", ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移动书籍，调整区间内其他书籍的排序
     */
    public static void moveBook(Context context, int fromPosition, int toPositon, long categoryId) {
        // Shifts the neighbours of a dragged book inside one folder of the current user; the moved
        // book's own row is not written here. Moving from sort 5 to sort 2 adds 1 to sorts 2
        // through 4, and moving from 2 to 5 subtracts 1 from sorts 3 through 5. The numbers and
        // user id are concatenated into the statement text, which is sent to the provider as the
        // execute value of an insert. Equal positions or a missing current user change nothing.
        if (context == null) return;
        if (fromPosition == toPositon) return;

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) return;
        UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
        if (userDO == null) return;

        ContentValues values = new ContentValues();
        if (fromPosition > toPositon) {
            String sql = "update Books set category_sort=category_sort +1 where category_sort between "
                    + toPositon
                    + " and "
                    + (fromPosition - 1)
                    + " and category_parent = "
                    + categoryId
                    + " and user_id = " + userDO.getUserId();
            values.put("execute", sql);
        } else {
            String sql = "update Books set category_sort=category_sort -1 where category_sort between "
                    + (fromPosition + 1)
                    + " and "
                    + toPositon
                    + " and category_parent = "
                    + categoryId
                    + " and user_id = " + userDO.getUserId();
            values.put("execute", sql);
        }
        contentResolver.insert(BooksContract.BOOKS_URI, values);
    }

    /**
     * 将书移入文件夹，或与另一本书合并成新文件夹
     */
    public static void mergeBookIntoCategory(Context context, BookInfo fromBook, BookInfo toBook) {
        // If toBook is a folder (category_type 1), fromBook goes to the end of it with the
        // folder's maximum sort plus one. If toBook is a book (type 0), a new folder row named
        // after toBook is inserted at toBook's sort. Both books then move into it, fromBook with
        // sort 1 and toBook with sort 2, so toBook lists first under descending sort. Any other
        // type only runs an empty update.
        if (context == null) return;
        if (fromBook == null) return;
        if (toBook == null) return;

        ArrayList<BookInfo> books = new ArrayList<BookInfo>();
        if (toBook.getCategoryType() == 1) {
            int sort = maxCategorySort(context, toBook.getId());
            fromBook.setCategorySort(sort + 1);
            fromBook.setCategoryParent(toBook.getId());
            // Called for its effect on the object, and the return value is not used.
            // updateBookSortAndParent calls consumeBackupStatus again when it writes the row.
            fromBook.consumeBackupStatus();
            books.add(fromBook);
        } else if (toBook.getCategoryType() == 0) {
            BookInfo book = new BookInfo();
            // The new folder row belongs to toBook's user, so the shelf of that user lists it.
            book.setUserId(toBook.getUserId());
            book.setName(toBook.getName());
            book.setCategoryType(1);
            book.setCategorySort(toBook.getCategorySort());
            book.setDownloadStatus(0);
            book.consumeBackupStatus();
            // insertBook returns -1 when the folder row cannot be created. Since -1 is also the
            // top-level parent value, both books then stay at top level.
            long categoryId = insertBook(context, book);
            toBook.setCategoryParent(categoryId);
            fromBook.setCategoryParent(categoryId);
            fromBook.setCategorySort(1);
            toBook.setCategorySort(2);
            toBook.consumeBackupStatus();
            books.add(fromBook);
            books.add(toBook);
        }
        updateBookSortAndParent(context, books);
    }

    /**
     * 隐藏或恢复最近阅读列表
     *
     * @param itemId  书籍itemId
     * @param hide    隐藏/恢复
     */
    public static void setHideFromRecent(Context context, String itemId, int hide) {
        // Writes hide_from_recent for every row with this item id, whatever the user. An empty
        // item id writes nothing, and provider exceptions are not caught.
        if (context == null) return;
        if (TextUtils.isEmpty(itemId)) return;
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            ContentValues values = new ContentValues();
            values.put("hide_from_recent", hide);
            contentResolver.update(BooksContract.BOOKS_URI, values,
                    "item_id = ?  ", new String[]{itemId});
        }
    }

    public static void bindItemId(Context ctx, String userId, long bookId, long itemId) {
        // Stores the numeric item id as its decimal string and sets backup_status 1. The row must
        // match both the _id and the user id, so another user's row with that _id is left alone.
        // Nothing is written for a null Context or an empty user id.
        if (null == ctx || TextUtils.isEmpty(userId)) {
            return;
        }
        ContentResolver cr = ctx.getContentResolver();
        if (null != cr) {
            ContentValues cv = new ContentValues();
            cv.put("item_id", Long.toString(itemId));
            cv.put("backup_status", 1);
            cr.update(BooksContract.BOOKS_URI, cv,
                    "_id = ? and user_id = ? ",
                    new String[]{Long.toString(bookId), userId});
        }
    }

    /**
     * 更新该商品所有书籍的update_flag
     */
    public static int updateBookFlag(Context context, String itemId, int flag) {
        // Sets update_flag on every row of the item, across users, while updateTocAndVersion
        // resets it to 0 for one row. Returns the row count, and exceptions are not caught.
        int ret = 0;
        if (context != null && !TextUtils.isEmpty(itemId)) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                ContentValues cv = new ContentValues();
                cv.put("update_flag", flag);
                ret = contentResolver.update(BooksContract.BOOKS_URI, cv,
                        "item_id = ?", new String[]{itemId});
            }
        }
        return ret;
    }

    public static void updateStatusByItem(Context ctx, String userId, String itemId, int status) {
        // Writes status on one user's rows of an item. Only the user id is checked for emptiness;
        // the item id is used as passed.
        if (null == ctx || TextUtils.isEmpty(userId)) {
            return;
        }
        ContentResolver cr = ctx.getContentResolver();
        if (null != cr) {
            ContentValues cv = new ContentValues();
            cv.put("status", status);
            cr.update(BooksContract.BOOKS_URI, cv, "item_id = ? and user_id = ? ",
                    new String[]{itemId, userId});
        }
    }

    public static long queryIdByItem(Context ctx, String userId, long itemId) {
        // Converts the numeric item id to text for the selection and returns the first matching
        // _id. Returns -1 when nothing matches, when the Context or resolver is missing, or when
        // the query throws, which is silently ignored.
        if (null == ctx) {
            return -1;
        }
        ContentResolver cr = ctx.getContentResolver();
        if (null == cr) {
            return -1;
        }
        Cursor c = null;
        try {
            c = cr.query(BooksContract.BOOKS_URI, new String[]{"_id"},
                    "item_id = ? and user_id = ? ",
                    new String[]{itemId + "", userId}, null);
            if (null != c && c.moveToFirst()) {
                long bookId = c.getLong(0);
                return bookId;
            }
        } catch (Exception e) {
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return -1;
    }

    public static String queryItemIdById(Context ctx, long bookId) {
        // The reverse of queryIdByItem: returns the stored item_id text for a row id, or null when
        // the row is missing or any error occurs.
        if (null == ctx) {
            return null;
        }
        ContentResolver cr = ctx.getContentResolver();
        if (null == cr) {
            return null;
        }
        Cursor c = null;
        try {
            c = cr.query(BooksContract.BOOKS_URI, new String[]{"item_id"}, "_id = ? ",
                    new String[]{String.valueOf(bookId)}, null);
            if (null != c && c.moveToFirst()) {
                String itemId = c.getString(0);
                return itemId;
            }
        } catch (Exception e) {
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return null;
    }
}
