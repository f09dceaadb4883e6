/*
 * Moves a reader's data out of old single-table SQLite files into the current DAO and
 * content-provider storage, and holds several one-off upgrade passes over the books provider.
 * migrateLegacyData runs the legacy step in a fixed order: each old database is read read-only
 * into entity objects, the objects go to a DAO, and the old file is deleted once it has been read.
 * A shared-preference flag then records that the step is done. The other public methods are
 * separate passes, each guarded on its own. Most of them read rows, build ContentProviderOperation
 * lists and apply each list in one applyBatch call. Except upgradeBookPageCounts, which takes its
 * own Context, they all use the Activity given at construction.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;
import android.text.TextUtils;

import com.taobao.reader.dataobject.UserDO;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * Keeps no progress state between calls other than the preference flag, so the caller chooses
 * which passes run and in what order; nothing here stops a pass from running twice.
 */
public class DataMigrator {

    private final int migrationVersion = 0;
    /**
     * Formats a date as an eight-digit year, month and day string for the history entries. The one
     * instance is reused across calls, and SimpleDateFormat must not be used by two threads at
     * once.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    /**
     * Used as the Context for every DAO, resolver and path call. isDataMigrated, setDataMigrated,
     * resetBookStates, clearDownloadCache, clearItemIds and migrateTocFiles check it for null
     * before use.
     */
    private Activity activity;

    public DataMigrator(Activity activity) {
        this.activity = activity;
    }

    /**
     * With no Activity this reports true, so migrateLegacyData skips its work instead of using a
     * null Activity. Otherwise it reads the "data_migrationed" flag, which is false until
     * setDataMigrated stores it.
     */
    public boolean isDataMigrated() {
        if (activity == null)
            return true;
        SharedPreferences sp = PreferenceUtils.getPreferences(activity);
        return sp.getBoolean("data_migrationed", false);
    }

    /**
     * commit() writes synchronously, so the flag is stored by the time this returns; with no
     * Activity nothing is written.
     */
    public void setDataMigrated(boolean val) {
        if (activity != null) {
            SharedPreferences sp = PreferenceUtils.getPreferences(activity);
            sp.edit().putBoolean("data_migrationed", val).commit();
        }
    }

    /**
     * The user database file gates the whole step. If it is absent, no table is touched and the
     * flag stays false, so the check repeats on every call. If it exists, all four tables are
     * tried in order and the flag is set afterwards even when a table's read failed, because each
     * migrate method absorbs Exceptions and keeps its own file.
     */
    public void migrateLegacyData() {
        if (!isDataMigrated()) {
            String path = activity.getDatabasePath("MyUserDO").getAbsolutePath();
            if (FileUtils3.fileExists(path)) {
                // This runs first because it also moves each migrated user's cover images out of
                // the per-user download folders.
                migrateUserTable();
                migrateItemTable();
                migrateBookNoteTable();
                migrateBookMarkTable();
                setDataMigrated(true);
            }
        }
    }

    public void upgradeBookPageCounts(Context context) {
        if (context == null)
            return;
        ContentResolver cr = context.getContentResolver();
        if (cr == null)
            return;
        ContentValues values = new ContentValues();
        // SQLite evaluates every right-hand side against the row as it was before the update, so
        // total_page_count takes the old total_word_count even though the same statement sets
        // total_word_count to -1. For example, 5000 total and 1200 read words become page counts
        // 5000 and 1200, and total_word_count becomes -1.
        String sql = "update Books set total_page_count=total_word_count,read_page_count=read_word_count,total_word_count=-1";
        // The raw statement travels as the "execute" value of an insert on the books URI; the
        // returned Uri is ignored.
        values.put("execute", sql);
        cr.insert(BooksContract.BOOKS_URI, values);
    }

    /**
     * Turns each user's stored read-history preferences into history rows and per-day history
     * extension rows. Entries go to the DAOs in chunks while the lists grow, and the rest of each
     * user's entries are inserted at the end of that user's turn.
     */
    public void migrateReadHistory() {
        ArrayList<UserDO> list = UserDao.getAllUsers(activity);
        if (list == null || list.size() == 0)
            return;
        for (UserDO user : list) {
            // All three values are keyed by the user id, and the defaults (empty string, 0, 0)
            // make a user without preferences produce no rows.
            String readBook = PreferenceUtils.getString(user.getUserId(), activity, "read_book", "");
            long readTotalTime = PreferenceUtils.getLong(user.getUserId(), activity, "read_total_time", 0);
            int readDayCount = PreferenceUtils.getInt(user.getUserId(), activity, "read_day_count", 0);
            // For example, "a;b;c" gives three item ids. Trailing separators add no elements, but
            // "a;;b" gives three elements, and the empty middle one is skipped below.
            String[] readBooks = readBook.split(";");
            if (readBooks == null || readBooks.length == 0)
                continue;
            List<ReadProgress> historyDOList = new ArrayList<ReadProgress>();
            List<HistoryExtEntry> historyExtList = new ArrayList<HistoryExtEntry>();
            Set<String> hisExtUserSet = new HashSet<String>();
            for (int i = 0; i < readBooks.length; i++) {
                if (TextUtils.isEmpty(readBooks[i]))
                    continue;
                ReadProgress historyDO = new ReadProgress();
                historyDO.setUserId(user.getUserId());
                historyDO.setItemId(readBooks[i]);
                historyDO.setCreateTime(System.currentTimeMillis());
                historyDO.setModifyTime(System.currentTimeMillis());
                // The total time is divided by the element count, empty elements included, and
                // truncated. For example, a total of 900 over "a;b;c" gives each book a duration
                // of 300.
                historyDO.setDuration((int)(readTotalTime / readBooks.length));
                historyDO.setFinished("0");
                historyDOList.add(historyDO);
                Calendar calendar = Calendar.getInstance();
                // For each book, one type "1" entry is made per past day, going back from
                // yesterday (d = 1) to readDayCount days ago. The calendar is reset to now on each
                // pass, so the offset never accumulates.
                for (int d = 1; d <= readDayCount; d++) {
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.add(Calendar.DAY_OF_MONTH, -d);
                    Date date = calendar.getTime();
                    String dateStr = dateFormat.format(date);
                    HistoryExtEntry historyExt = new HistoryExtEntry();
                    historyExt.setUserId(user.getUserId());
                    historyExt.setItemId(readBooks[i]);
                    historyExt.setExt1(dateStr);
                    historyExt.setExt2("000000000000000000000000");
                    historyExt.setCreateTime(System.currentTimeMillis());
                    historyExt.setModifyTime(System.currentTimeMillis());
                    historyExt.setType("1");
                    historyExtList.add(historyExt);
                    // A type "2" entry with item id "-1" is made once per user and date, no matter
                    // how many books there are. For example, two books over three days give six
                    // type "1" entries and three type "2" entries.
                    if (!hisExtUserSet.contains(user.getUserId() + "_" + dateStr)) {
                        HistoryExtEntry historyExtUser = new HistoryExtEntry();
                        historyExtUser.setUserId(user.getUserId());
                        historyExtUser.setItemId("-1");
                        historyExtUser.setExt1(dateStr);
                        historyExtUser.setExt2("000000000000000000000000");
                        historyExtUser.setCreateTime(System.currentTimeMillis());
                        historyExtUser.setModifyTime(System.currentTimeMillis());
                        historyExtUser.setType("2");
                        historyExtList.add(historyExtUser);
                        hisExtUserSet.add(user.getUserId() + "_" + dateStr);
                    }
                    // A list is flushed when it reaches 51 entries and a fresh list is started.
                    // These checks sit inside the day loop, so with readDayCount 0 neither list is
                    // flushed until the final inserts.
                    if (historyExtList != null && historyExtList.size() > 50) {
                        ReadHistoryExtDao.insertHistoryExts(activity, historyExtList);
                        historyExtList = new ArrayList<HistoryExtEntry>();
                    }
                    if (historyDOList != null && historyDOList.size() > 50) {
                        HistoryDao.insertHistories(activity, historyDOList);
                        historyDOList = new ArrayList<ReadProgress>();
                    }
                }
            }
            // Inserts whatever is left for this user, which may be an empty list.
            HistoryDao.insertHistories(activity, historyDOList);
            ReadHistoryExtDao.insertHistoryExts(activity, historyExtList);
        }
    }

    /**
     * Rewrites the entry file of bookmarks and notes whose entry file is non-empty but has neither
     * ".html" nor ".xhtml" in it, deriving the name from the chapter index. Changed objects from
     * all users are collected and written in two update calls at the end.
     */
    public void fixChapterNames() {
        ArrayList<UserDO> list = UserDao.getAllUsers(activity);
        if (list == null || list.size() == 0)
            return;
        List<BookmarkEntry> updateBookMarkList = new ArrayList<BookmarkEntry>();
        List<NoteEntry> updateBookNoteList = new ArrayList<NoteEntry>();
        for (UserDO user : list) {
            List<BookmarkEntry> bookMarkList = BookNoteResolver.getUserBookmarks(activity, user.getUserId());
            if (bookMarkList != null && bookMarkList.size() > 0) {
                for (BookmarkEntry bookMarkDO : bookMarkList) {
                    String chapterName = bookMarkDO.getEntryFile();
                    if (TextUtils.isEmpty(chapterName)) {
                        continue;
                    } else {
                        // Both substrings are tested because ".xhtml" does not contain ".html",
                        // the dot being followed by "x".
                        if (chapterName.contains(".html") || chapterName.contains(".xhtml")) {
                            continue;
                        } else {
                            // The file name is one-based: chapter index 4 becomes "5.html".
                            chapterName = (bookMarkDO.getChapterIndex() + 1) + ".html";
                            bookMarkDO.setEntryFile(chapterName);
                            updateBookMarkList.add(bookMarkDO);
                        }
                    }
                }
            }
            List<NoteEntry> bookNoteList = BookNoteDao.queryNotesByUser(activity, user.getUserId());
            if (bookNoteList != null && bookNoteList.size() > 0) {
                for (NoteEntry bookNoteDO : bookNoteList) {
                    String chapterName = bookNoteDO.getEntryFile();
                    if (TextUtils.isEmpty(chapterName)) {
                        continue;
                    } else {
                        if (chapterName.contains(".html") || chapterName.contains(".xhtml")) {
                            continue;
                        } else {
                            chapterName = (bookNoteDO.getChapterIndex() + 1) + ".html";
                            bookNoteDO.setEntryFile(chapterName);
                            updateBookNoteList.add(bookNoteDO);
                        }
                    }
                }
            }
        }
        // Both updates always run, even with empty lists.
        BookNoteResolver.updateEntryFiles(activity, updateBookMarkList);
        BookNoteDao.updateEntryFiles(activity, updateBookNoteList);
    }

    /**
     * For each user, moves the .jpg files from the old per-user images folder into the shared
     * cover directory, deletes every other plain file there, and then deletes the folder itself.
     */
    private void moveCoverImages(ArrayList<UserDO> list) {
        if (list == null || list.size() == 0)
            return;
        // The cover directory string is joined directly to each file name below, with no separator
        // added.
        String newCoverPath = StoragePaths.getInstance().getCoverDir();
        for (int i = 0; i < list.size(); i++) {
            UserDO userDo = list.get(i);
            if (userDo == null)
                continue;
            String rootPath = StoragePaths.getInstance().getRootDir() + userDo.getUserId() + "/downloads/images/";
            File dirFile = new File(rootPath);
            if (dirFile.exists() && dirFile.isDirectory()) {
                // Only plain files are handled in the loop; subfolders are left to the
                // deleteDirectory call at the end.
                File[] files = dirFile.listFiles();
                for (int j = 0; j < files.length; j++) {
                    if (files[j].isFile()) {
                        // Names are lowercased before matching, so "A.JPG" is matched and its
                        // target name is lowercase too.
                        String fileName = files[j].getName().toLowerCase();
                        if (fileName.endsWith(".jpg")) {
                            // replace removes every ".jpg" in the name, not just the suffix:
                            // "cover.jpg" becomes "cover", and "a.jpg.jpg" becomes "a".
                            String newPath = newCoverPath + fileName.replace(".jpg", "");
                            File file = new File(newPath);
                            // When a cover of the same name already exists it is kept and the old
                            // copy is deleted. The result of renameTo is not checked.
                            if (!file.exists()) {
                                files[j].renameTo(file);
                            } else {
                                files[j].delete();
                            }
                        } else {
                            files[j].delete();
                        }
                    }
                }
                FileUtils3.deleteDirectory(rootPath);
            }
        }
    }

    /**
     * User rows are inserted only after the whole cursor is read, so a read error inserts none of
     * them. The database is then closed and the legacy file is kept, and moveCoverImages is not
     * run. An Error closes the database and propagates, leaving the file in place.
     */
    private void migrateUserTable() {
        String path = activity.getDatabasePath("MyUserDO").getAbsolutePath();
        if (FileUtils3.fileExists(path)) {
            SQLiteDatabase db = null;
            // If the open fails, db stays null and the method does nothing, leaving the file for a
            // later run.
            try {
                db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception e) {
                db = null;
            }
            if (db != null) {
                String sql = "select * from MyUserDO";
                Cursor cursor = db.rawQuery(sql, null);
                // The list is declared outside the cursor block so that moveCoverImages below gets
                // the users that were read.
                ArrayList<UserDO> list = new ArrayList<UserDO>();
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                UserDO userDO = new UserDO();
                                userDO.setUserId(cursor.getString(cursor.getColumnIndex("buyerId")));
                                userDO.setNickname(cursor.getString(cursor.getColumnIndex("nick")));
                                userDO.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                                userDO.setSession(cursor.getString(cursor.getColumnIndex("sid")));
                                userDO.setToken(cursor.getString(cursor.getColumnIndex("token")));
                                userDO.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                                userDO.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                                userDO.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
                                // Stored times are scaled by 1000 before they are set, so
                                // 1300000000 becomes 1300000000000.
                                userDO.setCreateTime(cursor.getLong(cursor.getColumnIndex("gmtCreate")) * 1000);
                                userDO.setModifyTime(cursor.getLong(cursor.getColumnIndex("gmtModified")) * 1000);
                                userDO.setStatus(cursor.getInt(cursor.getColumnIndex("myStatus")));
                                userDO.setBookInfoStamp(cursor.getString(cursor.getColumnIndex("myVersion")));
                                userDO.setLoginTime(cursor.getLong(cursor.getColumnIndex("myGmtLogin")) * 1000);
                                // The props column is split into a map using ";" and ":" as
                                // separators; the keys read here are save_pwd, ecode and ol.
                                Map<String, String> propMap = StringUtils2.splitToMap(cursor.getString(cursor.getColumnIndex("props")),
                                        ";", ":");
                                if (propMap != null) {
                                    // Boolean.valueOf(String) yields true only for "true" in any
                                    // letter case, so a missing or other save_pwd value sets
                                    // false.
                                    Boolean val = Boolean.valueOf(propMap.get("save_pwd"));
                                    if (val != null)
                                        userDO.setSavePassward(val.booleanValue());
                                    String ecode = propMap.get("ecode");
                                    userDO.setEcode(ecode);
                                    String ol = propMap.get("ol");
                                    userDO.setOnlineFlag(ol);
                                }
                                list.add(userDO);
                            } while (cursor.moveToNext());
                            // Runs only when the cursor had a first row; an empty table inserts
                            // nothing.
                            UserDao.insertUsers(activity, list);
                        }
                    } catch (Exception e) {
                        // a read error ends the migration of this table
                        db.close();
                        return;
                    } catch (Error e) {
                        db.close();
                        throw e;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // Reached after a complete read, including an empty table. The file is deleted and
                // covers are moved only on this path.
                db.close();
                FileUtils3.deleteFile(path);
                moveCoverImages(list);
            }
        }
    }

    /**
     * Follows the same pattern as migrateUserTable. Books are inserted only after the last row is
     * read, and after an Exception the file is kept.
     */
    private void migrateItemTable() {
        // Same shape as migrateUserTable for the old item table, with no cover step afterwards.
        String path = activity.getDatabasePath("MyItemDO").getAbsolutePath();
        if (FileUtils3.fileExists(path)) {
            SQLiteDatabase db = null;
            try {
                db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception e) {
                db = null;
            }
            if (db != null) {
                String sql = "select * from MyItemDO";
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            ArrayList<BookInfo> list = new ArrayList<BookInfo>();
                            do {
                                BookInfo bookDO = new BookInfo();
                                bookDO.setStatus(cursor.getInt(cursor.getColumnIndex("myStatus")));
                                bookDO.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("myDownloadStatus")));
                                bookDO.setReadWordCount(cursor.getLong(cursor.getColumnIndex("myReadSize")));
                                bookDO.setTotalWordCount(cursor.getLong(cursor.getColumnIndex("myWordCount")));
                                // The download, visit, buy, create and modify times are scaled by
                                // 1000 like the user times; the word counts and the price are
                                // copied unscaled.
                                bookDO.setDownloadTime(cursor.getLong(cursor.getColumnIndex("myGmtDownload")) * 1000);
                                bookDO.setLastReadTime(cursor.getLong(cursor.getColumnIndex("myGmtVisit")) * 1000);
                                bookDO.setItemId(cursor.getString(cursor.getColumnIndex("itemId")));
                                bookDO.setUserId(cursor.getString(cursor.getColumnIndex("buyerId")));
                                bookDO.setName(cursor.getString(cursor.getColumnIndex("title")));
                                bookDO.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
                                bookDO.setThumbnailUrl(cursor.getString(cursor.getColumnIndex("pictUrl")));
                                bookDO.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
                                bookDO.setProps(cursor.getString(cursor.getColumnIndex("props")));
                                bookDO.setChargeType(cursor.getInt(cursor.getColumnIndex("type")));
                                bookDO.setReservePrice(cursor.getLong(cursor.getColumnIndex("reservePrice")));
                                bookDO.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
                                bookDO.setBuyingTime(cursor.getLong(cursor.getColumnIndex("gmtBuy")) * 1000);
                                bookDO.setCreateTime(cursor.getLong(cursor.getColumnIndex("gmtCreate")) * 1000);
                                bookDO.setModifyTime(cursor.getLong(cursor.getColumnIndex("gmtModified")) * 1000);
                                ReaderUtils.fillBookPinyin(bookDO);
                                /* fix images */
                                if ("20485148915".equals(bookDO.getName()))
                                    bookDO.setThumbnailUrl("http://img.cdn.example/bao/uploaded/i3/T1dT_WXe8dXXagOFbX");
                                else if ("18988168899".equals(bookDO.getName()))
                                    bookDO.setThumbnailUrl("http://img03.cdn.example/bao/uploaded/i3/T1YcryXhtkXXcuhVjX.JPG");
                                else if ("18161400110".equals(bookDO.getName()))
                                    bookDO.setThumbnailUrl("http://img02.cdn.example/bao/uploaded/i2/T16bbmXg4gXXcuhVjX.JPG");
                                else if ("13629880036".equals(bookDO.getName()))
                                    bookDO.setThumbnailUrl("http://img04.cdn.example/bao/uploaded/i4/T14Yb_XehjXXb1upjX.jpg");
                                else if ("16050079617".equals(bookDO.getName()))
                                    bookDO.setThumbnailUrl("http://img04.cdn.example/bao/uploaded/i4/T1KILmXaVfXXb1upjX.jpg");
                                // The name-matched thumbnail overrides above run after pinyin
                                // filling and before the row is queued.
                                list.add(bookDO);
                            } while (cursor.moveToNext());
                            // All books read are inserted in one call after the last row.
                            BookDao.insertBooks(activity, list);
                        }
                    } catch (Exception e) {
                        // a read error ends the migration of this table
                        db.close();
                        return;
                    } catch (Error e) {
                        db.close();
                        throw e;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                db.close();
                // The item file is removed only after a complete read; after an Exception the
                // early return keeps it.
                FileUtils3.deleteFile(path);
            }
        }
    }

    /**
     * Copies old note rows into NoteEntry objects. No entry file is set on them, and the time
     * columns are scaled by 1000 as in the other tables.
     */
    private void migrateBookNoteTable() {
        String path = activity.getDatabasePath("BookNoteDO").getAbsolutePath();
        if (FileUtils3.fileExists(path)) {
            SQLiteDatabase db = null;
            try {
                db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception e) {
                db = null;
            }
            if (db != null) {
                String sql = "select * from BookNoteDO";
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            ArrayList<NoteEntry> list = new ArrayList<NoteEntry>();
                            do {
                                NoteEntry booknoteDO = new NoteEntry();
                                booknoteDO.setItemId(cursor.getString(cursor.getColumnIndex("itemId")));
                                booknoteDO.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                                booknoteDO.setStartPosition(cursor.getLong(cursor.getColumnIndex("startPosition")));
                                booknoteDO.setEndPosition(cursor.getLong(cursor.getColumnIndex("endPosition")));
                                // In the old table the note text lives in "name", the description
                                // in "desc", and the extra field in "props".
                                booknoteDO.setNoteContent(cursor.getString(cursor.getColumnIndex("name")));
                                booknoteDO.setNoteDescription(cursor.getString(cursor.getColumnIndex("desc")));
                                booknoteDO.setExtField(cursor.getString(cursor.getColumnIndex("props")));
                                booknoteDO.setCreateTime(cursor.getLong(cursor.getColumnIndex("gmtCreate")) * 1000);
                                booknoteDO.setModifyTime(cursor.getLong(cursor.getColumnIndex("gmtModified")) * 1000);
                                list.add(booknoteDO);
                            } while (cursor.moveToNext());
                            // The whole list goes in through one batch insert after the last row.
                            BookNoteDao.applyInsertBatch(activity, list);
                        }
                    } catch (Exception e) {
                        // a read error ends the migration of this table
                        db.close();
                        return;
                    } catch (Error e) {
                        db.close();
                        throw e;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                db.close();
                FileUtils3.deleteFile(path);
            }
        }
    }

    /**
     * Copies old bookmark rows into BookmarkEntry objects, in the same way as
     * migrateBookNoteTable.
     */
    private void migrateBookMarkTable() {
        String path = activity.getDatabasePath("BookMarkDO").getAbsolutePath();
        if (FileUtils3.fileExists(path)) {
            SQLiteDatabase db = null;
            try {
                db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception e) {
                db = null;
            }
            if (db != null) {
                String sql = "select * from BookMarkDO";
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            ArrayList<BookmarkEntry> list = new ArrayList<BookmarkEntry>();
                            do {
                                BookmarkEntry bookmarkDO = new BookmarkEntry();
                                bookmarkDO.setItemId(cursor.getString(cursor.getColumnIndex("itemId")));
                                bookmarkDO.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                                bookmarkDO.setStartPosition(cursor.getLong(cursor.getColumnIndex("startPosition")));
                                bookmarkDO.setEndPosition(cursor.getLong(cursor.getColumnIndex("endPosition")));
                                // The old "entryName" becomes the entry file. fixChapterNames
                                // later rewrites the values that lack an ".html" or ".xhtml" part.
                                bookmarkDO.setEntryFile(cursor.getString(cursor.getColumnIndex("entryName")));
                                bookmarkDO.setBookmarkContent(cursor.getString(cursor.getColumnIndex("name")));
                                bookmarkDO.setBookmarkDescription(cursor.getString(cursor.getColumnIndex("desc")));
                                bookmarkDO.setProps(cursor.getString(cursor.getColumnIndex("props")));
                                bookmarkDO.setCreateTime(cursor.getLong(cursor.getColumnIndex("gmtCreate")) * 1000);
                                bookmarkDO.setModifyTime(cursor.getLong(cursor.getColumnIndex("gmtModified")) * 1000);
                                list.add(bookmarkDO);
                            } while (cursor.moveToNext());
                            // All bookmarks read are inserted in one call after the last row.
                            BookNoteResolver.insertBookmarks(activity, list);
                        }
                    } catch (Exception e) {
                        // a read error ends the migration of this table
                        db.close();
                        return;
                    } catch (Error e) {
                        db.close();
                        throw e;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                db.close();
                FileUtils3.deleteFile(path);
            }
        }
    }

    /**
     * Recomputes the four pinyin columns of every book from its cleaned name and author. One
     * update per row is queued and all of them are applied in a single batch; any Exception,
     * including a failure of the batch, leaves the columns as they were.
     */
    public void updatePinyinColumns() {
        ContentResolver cr = activity.getContentResolver();
        if (cr == null)
            return;
        ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();
        Cursor cursor = null;
        // One BookInfo and two parameter objects are reused for all rows to avoid allocating per
        // row, so their fields must be reset on each pass.
        BookInfo bookDO = new BookInfo();
        PinyinConverter.PinyinParam pinYinNameParam = new PinyinConverter.PinyinParam();
        PinyinConverter.PinyinParam pinYinAuthorParam = new PinyinConverter.PinyinParam();
        try {
            cursor = cr.query(BooksContract.BOOKS_URI, new String[] {
                    "_id", "name", "author"
            }, null, null, null);
            while (cursor.moveToNext()) {
                long bookId = cursor.getLong(cursor.getColumnIndex("_id"));
                String bookName = cursor.getString(cursor.getColumnIndex("name"));
                String bookAuthor = cursor.getString(cursor.getColumnIndex("author"));
                bookDO.setName(bookName);
                bookDO.setAuthor(bookAuthor);
                String bookNameForPY = bookDO.getCleanName();
                String bookAuthorForPY = bookDO.getCleanAuthor();
                // Clearing these before filling keeps the previous row's pinyin from carrying over
                // if fillPinyin leaves a field unset.
                pinYinNameParam.pinYin = "";
                pinYinNameParam.pyInitial = "";
                pinYinAuthorParam.pinYin = "";
                pinYinAuthorParam.pyInitial = "";
                PinyinConverter.fillPinyin(bookNameForPY, pinYinNameParam);
                PinyinConverter.fillPinyin(bookAuthorForPY, pinYinAuthorParam);
                ContentValues values = new ContentValues();
                values.put("py_initial_name", pinYinNameParam.pyInitial);
                values.put("pin_yin_name", pinYinNameParam.pinYin);
                values.put("py_initial_author", pinYinAuthorParam.pyInitial);
                values.put("pin_yin_author", pinYinAuthorParam.pinYin);
                // Each update targets a single row by its _id, so the batch holds one operation
                // per book.
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newUpdate(BooksContract.BOOKS_URI)
                        .withSelection("_id=?", new String[] {
                                "" + bookId
                        }).withValues(values);
                opsList.add(builder.build());
            }
            // An empty book table skips the batch call.
            if (opsList.size() > 0)
                cr.applyBatch("com.taobao.reader", opsList);
        } catch (Exception e) {
            // failures leave the pinyin columns unchanged
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * For every book with charge_type 1, renames the file at its old per-user download path to the
     * path the book object now reports. There is no catch, so a failure ends the loop and only the
     * cursor is closed.
     */
    public void moveChargedBookFiles() {
        ContentResolver cr = activity.getContentResolver();
        if (cr == null)
            return;
        Cursor cursor = null;
        try {
            cursor = cr.query(BooksContract.BOOKS_URI, null, "charge_type = ?", new String[] {
                "1"
            }, null);
            if (cursor == null)
                return;
            while (cursor.moveToNext()) {
                BookInfo bookDo = new BookInfo();
                bookDo.readFromCursor(cursor);
                // For example, user "u1" and item "42" give rootDir +
                // "u1/downloads/books/42.epub".
                String oldPath = StoragePaths.getInstance().getRootDir() + bookDo.getUserId() + "/downloads/books/" + bookDo.getItemId() + ".epub";
                String newPath = bookDo.getBookFilePath();
                FileUtils3.renameFile(oldPath, newPath);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Turns each user's old categories into category rows in the books table. The member books of
     * each category are pointed at the new row with a sort order, the remaining top-level books
     * get sort numbers too, and then the category thumbnails and sub counts are refreshed.
     */
    public void migrateCategories() {
        ContentResolver cr = activity.getContentResolver();
        if (cr == null)
            return;
        ArrayList<UserDO> users = UserDao.getAllUsers(activity);
        if (users == null || users.size() <= 0)
            return;
        for (int userIndex = 0; userIndex < users.size(); userIndex++) {
            UserDO userDO = users.get(userIndex);
            ArrayList<CategoryEntry> oldCategoryList = BookCategoryDao.queryCategories(activity, userDO.getUserId());
            long id = -1;
            if (oldCategoryList != null && oldCategoryList.size() > 0) {
                ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();
                for (int categoryIndex = 0; categoryIndex < oldCategoryList.size(); categoryIndex++) {
                    // Sort numbers restart at 1 for each category, so three books in one category
                    // get 1, 2 and 3.
                    int sortId = 1;
                    CategoryEntry oldCategoryDO = oldCategoryList.get(categoryIndex);
                    ArrayList<BookInfo> oldCategoryBookList = BookDao.queryBooksByCategory(activity, userDO.getUserId(),
                            (int)oldCategoryDO.getId());
                    // A category with no books gets no new row.
                    if (oldCategoryBookList == null || oldCategoryBookList.size() <= 0)
                        continue;
                    BookInfo newCategory = new BookInfo();
                    newCategory.setUserId(userDO.getUserId());
                    newCategory.setName(oldCategoryDO.getCategoryName());
                    // A random UUID gives each category row a distinct item id; clearItemIds later
                    // blanks the item ids of rows with category type 1.
                    newCategory.setItemId(UUID.randomUUID().toString());
                    newCategory.setCategoryType(1);
                    newCategory.setDownloadStatus(0);
                    newCategory.setCategoryParent(-1L);
                    // Inserted at once rather than batched, because the new row id is needed as
                    // category_parent for the updates queued below.
                    id = BookDao.insertBook(activity, newCategory);
                    for (int oldCategoryBookIndex = 0; oldCategoryBookIndex < oldCategoryBookList.size(); oldCategoryBookIndex++) {
                        BookInfo book = oldCategoryBookList.get(oldCategoryBookIndex);
                        ContentValues values = new ContentValues();
                        values.put("category_parent", id);
                        values.put("category_sort", sortId++);
                        ContentProviderOperation.Builder builder = ContentProviderOperation
                                .newUpdate(BooksContract.BOOKS_URI).withSelection("_id=?",
                                        new String[] {
                                            "" + book.getId()
                                        }).withValues(values);
                        opsList.add(builder.build());
                    }
                }
                try {
                    // All categories of this user go in one batch. A failure is only printed, so
                    // the category rows already inserted stay even when their books are not
                    // linked.
                    cr.applyBatch("com.taobao.reader", opsList);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            }
            // Top-level books are fetched after the category batch. They get parent -1 and a
            // single run of sort numbers 1..m across the list.
            ArrayList<BookInfo> oldBookList = BookDao.queryTopLevelBooks(activity, userDO.getUserId());
            if (oldBookList != null && oldBookList.size() > 0) {
                ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();
                int sortId = 1;
                for (int bookIndex = 0; bookIndex < oldBookList.size(); bookIndex++) {
                    BookInfo book = oldBookList.get(bookIndex);
                    ContentValues values = new ContentValues();
                    values.put("category_parent", -1);
                    values.put("category_sort", sortId++);
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newUpdate(BooksContract.BOOKS_URI).withSelection("_id=?",
                                    new String[] {
                                        "" + book.getId()
                                    }).withValues(values);
                    opsList.add(builder.build());
                }
                try {
                    cr.applyBatch("com.taobao.reader", opsList);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            }
            // Runs for every user, whether or not any batch was applied.
            BookDao.updateCategoryThumbnails(activity, userDO.getUserId(), null);
            BookDao.updateCategorySubCount(activity, userDO.getUserId(), null);
        }
    }

    /**
     * Scans every book and queues changes by charge type. Type 1 books lose their notes,
     * bookmarks, history, history extensions and cache rows, lose their local file, and have their
     * row reset with charge_type set to 2. Type 2 books only get authorization_type 1. Other types
     * are left alone.
     */
    public void resetBookStates() {
        if (activity == null)
            return;
        ContentResolver cr = activity.getContentResolver();
        if (cr == null)
            return;
        Cursor cursor = cr.query(BooksContract.BOOKS_URI, null, null, null, null);
        if (cursor == null)
            return;
        // An empty result closes the cursor and returns without building a batch.
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }
        // One BookInfo is refilled from each row; ContentValues are created fresh for each row so
        // that keys from a type 1 row never reach the next update.
        BookInfo bookDO = new BookInfo();
        ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            bookDO.readFromCursor(cursor);
            // The charge type comes from the cursor snapshot, so a row converted from 1 to 2 in
            // this pass is not seen again and keeps authorization_type -1 rather than 1.
            if (bookDO.getChargeType() == 1) {
                // delete book notes
                opsList.add(ContentProviderOperation
                        .newDelete(BookNoteContract.CONTENT_URI)
                        .withSelection("item_id=?", new String[] {
                            "" + bookDO.getItemId()
                        }).build());
                // delete bookmarks
                opsList.add(ContentProviderOperation
                        .newDelete(BookmarkTable.CONTENT_URI)
                        .withSelection("item_id=?", new String[] {
                            "" + bookDO.getItemId()
                        }).build());
                // delete chapters
                opsList.add(ContentProviderOperation
                        .newDelete(HistoryUris.contentUri)
                        .withSelection("item_id=?", new String[] {
                            "" + bookDO.getItemId()
                        }).build());
                // delete extra history
                opsList.add(ContentProviderOperation
                        .newDelete(HistoryExtUris.historyExtUri)
                        .withSelection("item_id=?", new String[] {
                            "" + bookDO.getItemId()
                        }).build());
                // delete this book cache
                opsList.add(ContentProviderOperation
                        .newDelete(BookCacheTable.CONTENT_URI)
                        .withSelection("item_id=?", new String[] {
                            "" + bookDO.getItemId()
                        }).build());
                // delete book file
                if (bookDO.isLocalFileExisting())
                    FileUtils3.deleteFile(bookDO.getBookFilePath());

                // update book database
                values.put("picture_url", "");
                // The file deletion above happens at once, while these row changes and the deletes
                // queued above wait for the batch at the end.
                values.put("download_url", "");
                values.put("charge_type", 2);
                values.put("status", 0);
                values.put("download_status", 1);
                values.put("download_time", 0);
                values.put("total_word_count", 0);
                // Read counts are reset to -1 while total counts are reset to 0.
                values.put("read_word_count", -1);
                values.put("total_page_count", 0);
                values.put("read_page_count", -1);
                values.put("last_read_position", "");
                values.put("chapter_page_count", "");
                values.put("open_count", 0);
                values.put("last_read_time", 0);
                values.put("mark_count", 0);
                values.put("note_count", 0);
                values.put("last_mark_time", 0);
                values.put("last_note_time", 0);
                values.put("downloaded_file_size", 0);
                values.put("font_size", 0);
                values.put("font_name", "");
                values.put("line_space", "");
                values.put("ext_field", "");
                values.put("toc_string", "");
                values.put("toc_version", "");
                values.put("is_done", "");
                values.put("valid_str", "");
                values.put("cloud_sync_stamp", "");
                values.put("cloud_sync_server_id", "");
                values.put("chapter_auth_info", "");
                values.put("authorization_type", -1);
                // The update matches the book by _id; the queued deletes match by item_id.
                opsList.add(ContentProviderOperation.newUpdate(BooksContract.BOOKS_URI).withSelection("_id=?", new String[] {
                    "" + bookDO.getId()
                }).withValues(values).build());
            } else if (bookDO.getChargeType() == 2) {
                values.put("authorization_type", 1);
                opsList.add(ContentProviderOperation.newUpdate(BooksContract.BOOKS_URI).withSelection("_id=?", new String[] {
                    "" + bookDO.getId()
                }).withValues(values).build());
            }
        }
        try {
            // All deletes and updates for all books go in one batch. Remote and operation failures
            // are only printed.
            cr.applyBatch("com.taobao.reader", opsList);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        // The cursor stays open until after the batch so its rows were fully read first.
        cursor.close();
    }

    /**
     * Deletes the image rows of type 0, then empties the splash directory by deleting it and
     * creating it again. Any Exception is ignored; if the row delete throws, the directory is not
     * touched.
     */
    public void clearDownloadCache() {
        if (activity == null)
            return;
        ContentResolver cr = activity.getContentResolver();
        if (cr == null)
            return;
        try {
            cr.delete(ImageStatusHelper.imagesUri, "type=?", new String[] {
                String.valueOf(0)
            });
            File file = new File(StoragePaths.getInstance().getSplashDir());
            // deleteDirectory removes the folder and everything in it, and mkdirs recreates it
            // empty so later writers find it present.
            FileUtils.deleteDirectory(file);
            file.mkdirs();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Sets item_id to an empty string on every books row whose category_type is 1, the value
     * migrateCategories passes to setCategoryType for the rows it creates. A failure is printed
     * and ignored.
     */
    public void clearItemIds() {
        Context ctx = activity;
        if (ctx == null)
            return;
        ContentResolver cr = ctx.getContentResolver();
        if (cr == null)
            return;
        try {
            ContentValues values = new ContentValues();
            values.put("item_id", "");
            cr.update(BooksContract.BOOKS_URI, values, "category_type = ?", new String[] {
                String.valueOf(1)
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For books with charge_type 5 that have inline table-of-contents text, writes the text to the
     * book's TOC file and then points the row at that file through BookDao.updateTocString.
     */
    public void migrateTocFiles() {
        Context ctx = activity;
        if (ctx == null)
            return;
        ContentResolver cr = ctx.getContentResolver();
        if (cr == null)
            return;
        Cursor cursor = null;
        try {
            cursor = cr.query(BooksContract.BOOKS_URI, new String[] {
                    "_id", "item_id", "user_id", "toc_string"
            }, "charge_type =? ", new String[] {
                Integer.toString(5)
            }, null);
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow makes a missing column throw; the catch then ends the
                // whole pass.
                String tocString = cursor.getString(cursor.getColumnIndexOrThrow("toc_string"));
                // Rows with a null or empty TOC string are skipped and keep their value.
                if (TextUtils.isEmpty(tocString))
                    continue;
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                String userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
                String itemId = cursor.getString(cursor.getColumnIndexOrThrow("item_id"));
                String tocPath = BookInfo.getTocFilePathFor(userId, itemId);
                // The row is updated only when the write succeeds, so a failed write leaves the
                // inline text in place for a later run.
                if (FileUtils3.writeFile(tocPath, tocString)) {
                    BookDao.updateTocString(ctx, id, tocPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
