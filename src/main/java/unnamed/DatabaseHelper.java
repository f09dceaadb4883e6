/*
 * Opens and maintains the SQLite file tbreader.db at schema version 17. The first open builds
 * tables and triggers through onCreate, and an older file is moved forward through onUpgrade.
 * onUpgrade runs every upgradeToVersionN step whose number is above the stored version, in
 * ascending order, so a version-9 file goes through steps 10 to 17. The readable-open override
 * deletes the file when opening reports corruption, so the next open starts again from onCreate.
 * Triggers on BookMark and BookNote keep the mark and note counters and last-change times in Books
 * in step with those tables.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept only to find the database file's path when a corrupt file has to be deleted.
     */
    private final Context context;

    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper compares 17 with the version stored in the file and calls onUpgrade
        // when the stored one is lower. Raising this number therefore needs a matching
        // upgradeToVersionN call in onUpgrade and the same columns added in onCreate.
        super(context, "tbreader.db", null, 17);
        this.context = context;
    }

    /**
     * Catches SQLException and returns null instead of throwing, so every caller has to check for
     * null. After a corruption error the file is gone, so the next call creates a fresh empty
     * database through onCreate.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        boolean withError = false;
        SQLiteDatabase db = null;
        try {
            // The superclass may run onCreate or onUpgrade during this call, so a failing schema
            // statement also lands in the catch below.
            db = super.getReadableDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
            // an unreadable database file is removed so it can be recreated on the next open
            if (!withError && e instanceof SQLiteDatabaseCorruptException) {
                // Builds the path from the same file name given to the superclass constructor, so
                // the file deleted is the one that failed to open.
                String dbpath = context.getDatabasePath("tbreader.db").getAbsolutePath();
                if (FileUtils3.fileExists(dbpath))
                    FileUtils3.deleteFile(dbpath);
            }

        }
        // Null here means the open failed; a corrupt file has already been deleted.
        return db;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // Unlike the readable variant, nothing is caught here: an open or upgrade failure reaches
        // the caller as an exception.
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the complete version-17 schema in one pass without running any upgrade step.
        // Every column an upgrade step adds must also appear here, or fresh installs and upgraded
        // files end up with different columns.
        StringBuilder booksSql = new StringBuilder();

        // read_word_count, read_page_count, category_parent, authorization_type, sp and
        // book_charactor_info start at -1. mark_count and note_count start at 0 and are the
        // counters that the BookMark and BookNote triggers below raise and lower.
        booksSql
                .append("CREATE TABLE Books(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("name TEXT,").append("author TEXT,").append("item_id TEXT,")
                .append("user_id TEXT,").append("thumbnail_url TEXT,").append("picture_url TEXT,").append("download_url TEXT,").append("charge_type INTEGER DEFAULT 0,")
                .append("category_id INTEGER DEFAULT 0,").append("status INTEGER DEFAULT 0,").append("download_status INTEGER DEFAULT 1,")
                .append("download_time INTEGER DEFAULT 0,").append("total_word_count INTEGER DEFAULT 0,").append("read_word_count INTEGER DEFAULT -1,")
                .append("total_page_count INTEGER DEFAULT 0,").append("read_page_count INTEGER DEFAULT -1,").append("last_read_position TEXT,")
                .append("chapter_page_count TEXT,").append("open_count INTEGER DEFAULT 0,").append("last_read_time INTEGER DEFAULT 0,")
                .append("mark_count INTEGER DEFAULT 0,").append("note_count INTEGER DEFAULT 0,").append("last_mark_time INTEGER DEFAULT 0,")
                .append("last_note_time INTEGER DEFAULT 0,").append("buying_time INTEGER DEFAULT 0,").append("gmt_create INTEGER DEFAULT 0,")
                .append("gmt_modify INTEGER DEFAULT 0,").append("file_size INTEGER DEFAULT 0,").append("downloaded_file_size INTEGER DEFAULT 0,")
                .append("category_status INTEGER DEFAULT 0,").append("pin_yin_name TEXT,").append("py_initial_name TEXT,").append("pin_yin_author TEXT,")
                .append("py_initial_author TEXT,").append("reserve_price INTEGER DEFAULT 0,").append("font_size INTEGER DEFAULT 0,")
                .append("font_name TEXT,").append("line_space TEXT,").append("ext_field TEXT,").append("toc_string TEXT,").append("toc_version TEXT,")
                .append("is_done TEXT,").append("valid_str TEXT,").append("cloud_sync_stamp TEXT ,").append("cloud_sync_server_id TEXT ,")
                .append("chapter_auth_info TEXT ,").append("sale_type TEXT, ").append("category_type INTEGER DEFAULT 0, ")
                .append("category_sort INTEGER DEFAULT 0 ,").append("category_parent INTEGER DEFAULT -1 , ").append("category_sub_count INTEGER DEFAULT 0,")
                .append("hide_from_recent INTEGER DEFAULT 0,").append("authorization_type INTEGER DEFAULT -1 , ").append("src_md5 TEXT,")
                .append("update_flag INTEGER DEFAULT 0,").append("backup_status INTEGER DEFAULT 0,").append("need_completion INTEGER DEFAULT 0,")
                .append("sp INTEGER DEFAULT -1, ").append("book_charactor_info INTEGER DEFAULT -1 )");
        db.execSQL(booksSql.toString());
        StringBuilder bookNoteSql = new StringBuilder();
        // note_id, server_id, stauts and sync_status default to the text '0', and page_num
        // defaults to -1. Books rows are matched to notes by the pair user_id and item_id.
        bookNoteSql.append("CREATE TABLE BookNote(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("note_id TEXT DEFAULT \'0\',")
                .append("server_id TEXT DEFAULT \'0\',").append("note_content TEXT,").append("note_description TEXT,").append("item_id TEXT,")
                .append("user_id TEXT,").append("start_position INTEGER DEFAULT 0,").append("end_position INTEGER DEFAULT 0,").append("entry_file TEXT,")
                .append("chapter_index INTEGER DEFAULT 0,").append("gmt_create INTEGER DEFAULT 0,").append("gmt_modify INTEGER DEFAULT 0,")
                .append("stauts TEXT DEFAULT \'0\',").append("sync_status TEXT DEFAULT \'0\',").append("ext_field TEXT,").append("chapter_name TEXT,")
                .append("page_num INTEGER DEFAULT -1)");
        db.execSQL(bookNoteSql.toString());
        StringBuilder bookMarkSql = new StringBuilder();
        // Same layout as BookNote except for the bookmark_ column names and the missing
        // chapter_name column.
        bookMarkSql.append("CREATE TABLE BookMark(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("bookmark_id TEXT DEFAULT \'0\',")
                .append("server_id TEXT DEFAULT \'0\',").append("bookmark_content TEXT,").append("bookmark_description TEXT,").append("item_id TEXT,")
                .append("user_id TEXT,").append("start_position INTEGER DEFAULT 0,").append("end_position INTEGER DEFAULT 0,").append("entry_file TEXT,")
                .append("chapter_index INTEGER DEFAULT 0,").append("gmt_create INTEGER DEFAULT 0,").append("gmt_modify INTEGER DEFAULT 0,")
                .append("stauts TEXT DEFAULT \'0\',").append("sync_status TEXT DEFAULT \'0\',").append("ext_field TEXT,").append("page_num INTEGER DEFAULT -1)");
        db.execSQL(bookMarkSql.toString());
        StringBuilder userSql = new StringBuilder();
        // The last three columns are appended in one string. cookies is the same column that step
        // 17 adds to older files.
        userSql.append("CREATE TABLE User(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("user_id TEXT,").append("nickname TEXT,")
                .append("password TEXT,").append("session TEXT,").append("token TEXT,").append("ecode TEXT,").append("name TEXT,").append("avatar_url TEXT,")
                .append("phone TEXT,").append("email TEXT,").append("birthday TEXT,").append("status INTEGER DEFAULT 0,")
                .append("save_passward INTEGER DEFAULT 0,").append("login_time INTEGER DEFAULT 0,").append("gmt_create INTEGER DEFAULT 0,")
                .append("gmt_modify INTEGER DEFAULT 0,").append("user_info_stamp Text,").append("book_info_stamp Text,").append("book_category_stamp Text,")
                .append("book_mark_stamp Text,").append("book_note_stamp Text,").append("ext_field TEXT,").append("online_book_info_stamp TEXT,")
                .append("user_charactor_info TEXT,").append("book_shelf_stamp TEXT, book_shelf_category_stamp TEXT, cookies TEXT)");
        db.execSQL(userSql.toString());
        StringBuilder insertMarkTrigger = new StringBuilder();
        // After each bookmark insert, the Books row with the same user_id and item_id gets
        // mark_count raised by one and last_mark_time set to the new row's gmt_modify. When no
        // book matches, the trigger changes nothing.
        insertMarkTrigger.append("CREATE TRIGGER updatebook_on_insert_mark AFTER INSERT ON BookMark BEGIN  Update Books set mark_count=mark_count+1 , ")
                .append("last_mark_time=NEW.gmt_modify WHERE " + "Books.user_id=NEW.user_id and Books.item_id=NEW.item_id; END;");
        db.execSQL(insertMarkTrigger.toString());
        StringBuilder updateMarkTrigger = new StringBuilder();
        // On a bookmark update the book is found by the old row's user_id and item_id, and its
        // last_mark_time is set from the new row's gmt_modify. mark_count is left unchanged.
        updateMarkTrigger.append("CREATE TRIGGER updatebook_on_upate_mark AFTER UPDATE ON BookMark BEGIN  Update Books set ")
                .append("last_mark_time=NEW.gmt_modify WHERE " + "Books.user_id=OLD.user_id and Books.item_id=OLD.item_id; END;");
        db.execSQL(updateMarkTrigger.toString());
        StringBuilder deleteMarkTrigger = new StringBuilder();
        // Deleting a bookmark lowers mark_count by one for the matching book. For example, a count
        // of 3 becomes 2, and last_mark_time keeps its previous value.
        deleteMarkTrigger.append("CREATE TRIGGER updatebook_on_delete_mark AFTER DELETE ON BookMark BEGIN  Update Books set ")
                .append("mark_count=mark_count-1 WHERE " + "Books.user_id=OLD.user_id and Books.item_id=OLD.item_id; END;");
        db.execSQL(deleteMarkTrigger.toString());
        StringBuilder insertNoteTrigger = new StringBuilder();
        // Does for notes what the bookmark insert trigger does for marks: note_count goes up by
        // one and last_note_time is set from the new row.
        insertNoteTrigger.append("CREATE TRIGGER updatebook_on_insert_note AFTER INSERT ON BookNote BEGIN  Update Books set note_count=note_count+1 , ")
                .append("last_note_time=NEW.gmt_modify WHERE " + "Books.user_id=NEW.user_id and Books.item_id=NEW.item_id; END;");
        db.execSQL(insertNoteTrigger.toString());
        StringBuilder updateNoteTrigger = new StringBuilder();
        // This trigger finds the book by the new row's user_id and item_id, where the bookmark
        // update trigger uses the old row's.
        updateNoteTrigger.append("CREATE TRIGGER updatebook_on_upate_note AFTER UPDATE ON BookNote BEGIN  Update Books set ")
                .append("last_note_time=NEW.gmt_modify WHERE " + "Books.user_id=NEW.user_id and Books.item_id=NEW.item_id; END;");
        db.execSQL(updateNoteTrigger.toString());
        StringBuilder deleteNoteTrigger = new StringBuilder();
        // Lowers note_count by one when a note is deleted. last_note_time is not touched.
        deleteNoteTrigger.append("CREATE TRIGGER updatebook_on_delete_note AFTER DELETE ON BookNote BEGIN  Update Books set ")
                .append("note_count=note_count-1 WHERE " + "Books.user_id=OLD.user_id and Books.item_id=OLD.item_id; END;");
        db.execSQL(deleteNoteTrigger.toString());

        // History 表
        StringBuilder historySql = new StringBuilder();
        // Same definition that upgradeToVersion5 creates, so fresh and upgraded files end up with
        // an identical History table.
        historySql.append("CREATE TABLE History(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("user_id TEXT,")
                .append("item_id TEXT,").append("duration INTEGER DEFAULT 0,").append("last_time TEXT,").append("finished TEXT,").append("type TEXT,")
                .append("ext_field TEXT,").append("gmt_create INTEGER DEFAULT 0,").append("gmt_modify INTEGER DEFAULT 0)");
        db.execSQL(historySql.toString());
        // History ext 表
        StringBuilder historyExtSql = new StringBuilder();
        // Also matches the HistoryExt definition in upgradeToVersion5. ReadHistoryExtDao filters
        // this table on user_id, item_id, type and ext1.
        historyExtSql.append("CREATE TABLE HistoryExt(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("user_id TEXT,")
                .append("item_id TEXT,").append("ext1 TEXT,").append("ext2 TEXT,").append("type TEXT,").append("ext_field TEXT,")
                .append("gmt_create INTEGER DEFAULT 0,").append("gmt_modify INTEGER DEFAULT 0)");
        db.execSQL(historyExtSql.toString());

        // create BOOKCACHE Table
        StringBuilder bookCacheSql = new StringBuilder();
        // Same definition that upgradeToVersion6 executes for files older than version 6.
        bookCacheSql.append("CREATE TABLE BookCache(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("item_id TEXT,")
                .append("user_id TEXT,").append("content TEXT,").append("font_name TEXT,").append("font_size TEXT,").append("line_space TEXT,")
                .append("section_space TEXT,").append("page_margin TEXT,").append("cache_type INTEGER DEFAULT 0,").append("ext_field TEXT)");
        db.execSQL(bookCacheSql.toString());

        // create Images Table
        StringBuilder imagesSql = new StringBuilder();
        // download_url is NOT NULL and UNIQUE, so a second row with the same URL is rejected under
        // SQLite's default conflict handling. This is the same column list that upgradeToVersion10
        // uses.
        imagesSql.append("create table Images(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ").append("download_url TEXT not null unique,")
                .append("type INTEGER,").append("download_status INTEGER,").append("path TEXT,").append("thumb_path TEXT,").append("thumb_url TEXT,")
                .append("link TEXT,").append("link_type INTEGER,").append("comment TEXT,").append("show_start INTEGER,").append("show_end INTEGER,")
                .append("book_name TEXT,").append("book_author TEXT,").append("author TEXT,").append("gmt_create INTEGER,")
                .append("gmt_modify INTEGER)");
        db.execSQL(imagesSql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            upgradeToVersion2(db);
        }
        if (oldVersion < 3) {
            upgradeToVersion3(db);
        }
        if (oldVersion < 4) {
            upgradeToVersion4(db);
        }
        if (oldVersion < 5) {
            upgradeToVersion5(db);
        }
        if (oldVersion < 6) {
            upgradeToVersion6(db);
        }
        if (oldVersion < 7) {
            upgradeToVersion7(db);
        }
        if (oldVersion < 8) {
            upgradeToVersion8(db);
        }
        if (oldVersion < 9) {
            upgradeToVersion9(db);
        }
        if (oldVersion < 10) {
            upgradeToVersion10(db);
        }
        if (oldVersion < 11) {
            upgradeToVersion11(db);
        }
        if (oldVersion < 12) {
            upgradeToVersion12(db);
        }
        if(oldVersion < 13) {
            upgradeToVersion13(db);
        }
        if (oldVersion < 14) {
            upgradeToVersion14(db);
        }
        if (oldVersion < 15) {
            upgradeToVersion15(db);
        }
        if (oldVersion < 16) {
            upgradeToVersion16(db);
        }
        if (oldVersion < 17) {
            upgradeToVersion17(db);
        }
    }

    /**
     * Adds six Books columns. ADD COLUMN fills existing rows with the column default, so every
     * stored book gets total_page_count 0, read_page_count -1 and null text fields.
     */
    private void upgradeToVersion2(SQLiteDatabase db) {
        db.execSQL("alter table " + "Books" + " add column " + "py_initial_name" + " TEXT;");
        db.execSQL("alter table " + "Books" + " add column " + "py_initial_author" + " TEXT;");
        db.execSQL("alter table " + "Books" + " add column " + "total_page_count" + " INTEGER DEFAULT 0;");
        db.execSQL("alter table " + "Books" + " add column " + "read_page_count" + " INTEGER DEFAULT -1;");
        db.execSQL("alter table " + "Books" + " add column " + "last_read_position" + " TEXT;");
        db.execSQL("alter table " + "Books" + " add column " + "chapter_page_count" + " TEXT;");
    }

    /**
     * Existing Books rows get font_size 0 and a null font_name.
     */
    private void upgradeToVersion3(SQLiteDatabase db) {
        db.execSQL("alter table " + "Books" + " add column " + "font_size" + " INTEGER DEFAULT 0;");
        db.execSQL("alter table " + "Books" + " add column " + "font_name" + " TEXT;");
    }

    /**
     * Changes four tables in one step: User gets one column, Books gets six, and BookNote and
     * BookMark each get chapter_index, set to 0 on existing rows.
     */
    private void upgradeToVersion4(SQLiteDatabase db) {
        db.execSQL("alter table " + "User" + " add column " + "online_book_info_stamp" + " TEXT;");
        db.execSQL("alter table " + "Books" + " add column " + "toc_string" + " TEXT;");
        db.execSQL("alter table " + "Books" + " add column " + "toc_version" + " TEXT;");
        db.execSQL("alter table " + "Books" + " add column " + "is_done" + " TEXT;");
        db.execSQL("alter table " + "Books" + " add column " + "valid_str" + " TEXT;");
        db.execSQL("alter table " + "Books" + " add column " + "chapter_auth_info" + " TEXT;");
        db.execSQL("alter table " + "Books" + " add column " + "line_space" + " TEXT;");
        db.execSQL("alter table " + "BookNote" + " add column " + "chapter_index" + " INTEGER DEFAULT 0;");
        db.execSQL("alter table " + "BookMark" + " add column " + "chapter_index" + " INTEGER DEFAULT 0;");
    }

    /**
     * Creates History and HistoryExt from the onCreate definitions, then adds the server and sync
     * columns to BookNote, BookMark and Books.
     */
    private void upgradeToVersion5(SQLiteDatabase db) {
        StringBuilder historySql = new StringBuilder();
        historySql.append("CREATE TABLE History(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("user_id TEXT,")
                .append("item_id TEXT,").append("duration INTEGER DEFAULT 0,").append("last_time TEXT,").append("finished TEXT,").append("type TEXT,")
                .append("ext_field TEXT,").append("gmt_create INTEGER DEFAULT 0,").append("gmt_modify INTEGER DEFAULT 0)");
        db.execSQL(historySql.toString());
        StringBuilder historyExtSql = new StringBuilder();
        historyExtSql.append("CREATE TABLE HistoryExt(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("user_id TEXT,")
                .append("item_id TEXT,").append("ext1 TEXT,").append("ext2 TEXT,").append("type TEXT,").append("ext_field TEXT,")
                .append("gmt_create INTEGER DEFAULT 0,").append("gmt_modify INTEGER DEFAULT 0)");
        db.execSQL(historyExtSql.toString());
        db.execSQL("alter table " + "BookNote" + " add column " + "server_id" + " TEXT;");
        // stauts and sync_status default to 0, so notes and marks stored before this step start
        // with that value.
        db.execSQL("alter table " + "BookNote" + " add column " + "stauts" + " TEXT DEFAULT 0;");
        db.execSQL("alter table " + "BookNote" + " add column " + "sync_status" + " TEXT DEFAULT 0;");
        db.execSQL("alter table " + "BookMark" + " add column " + "server_id" + " TEXT;");
        db.execSQL("alter table " + "BookMark" + " add column " + "stauts" + " TEXT DEFAULT 0;");
        db.execSQL("alter table " + "BookMark" + " add column " + "sync_status" + " TEXT DEFAULT 0;");
        db.execSQL("alter table " + "Books" + " add column " + "cloud_sync_stamp" + " TEXT;");
        db.execSQL("alter table " + "Books" + " add column " + "cloud_sync_server_id" + " TEXT;");
    }

    /**
     * Creates BookCache, which files older than version 6 do not have.
     */
    private void upgradeToVersion6(SQLiteDatabase db) {
        StringBuilder bookCacheSql = new StringBuilder();
        bookCacheSql.append("CREATE TABLE BookCache(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("item_id TEXT,")
                .append("user_id TEXT,").append("content TEXT,").append("font_name TEXT,").append("font_size TEXT,").append("line_space TEXT,")
                .append("section_space TEXT,").append("page_margin TEXT,").append("cache_type INTEGER DEFAULT 0,").append("ext_field TEXT)");
        db.execSQL(bookCacheSql.toString());
    }

    private void upgradeToVersion7(SQLiteDatabase db) {
        // The new page_num columns default to -1 for existing bookmarks and notes.
        db.execSQL("alter table " + "BookMark" + " add column " + "page_num" + " INTEGER DEFAULT -1;");
        db.execSQL("alter table " + "BookNote" + " add column " + "chapter_name" + " TEXT;");
        db.execSQL("alter table " + "BookNote" + " add column " + "page_num" + " INTEGER DEFAULT -1;");
        // Rows still holding chapter_index 0 are rewritten to -1, while other values are kept. For
        // example, a note at index 0 becomes -1 and one at 3 stays 3.
        db.execSQL("update " + "BookNote" + " set chapter_index=-1 where chapter_index=0");
        db.execSQL("update " + "BookMark" + " set chapter_index=-1 where chapter_index=0");
    }

    private void upgradeToVersion8(SQLiteDatabase db) {
        db.execSQL("alter table " + "Books" + " add column " + "sale_type" + " TEXT;");
    }

    /**
     * Existing books get category_type 0, category_sort -1, category_parent -1, category_sub_count
     * 0 and downloaded_file_size 0.
     */
    private void upgradeToVersion9(SQLiteDatabase db) {
        db.execSQL("alter table " + "Books" + " add column " + "category_type" + " INTEGER DEFAULT 0;");
        db.execSQL("alter table " + "Books" + " add column " + "category_sort" + " INTEGER DEFAULT -1;");
        db.execSQL("alter table " + "Books" + " add column " + "category_parent" + " INTEGER DEFAULT -1;");
        db.execSQL("alter table " + "Books" + " add column " + "category_sub_count" + " INTEGER DEFAULT 0;");
        db.execSQL("alter table " + "Books" + " add column " + "downloaded_file_size" + " INTEGER DEFAULT 0;");
    }

    private void upgradeToVersion10(SQLiteDatabase db) {
        StringBuilder build = new StringBuilder();
        // Creates Images with the same columns as onCreate, including download_url NOT NULL
        // UNIQUE.
        build.append("create table Images(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ").append("download_url TEXT not null unique,")
                .append("type INTEGER,").append("download_status INTEGER,").append("path TEXT,").append("thumb_path TEXT,").append("thumb_url TEXT,")
                .append("link TEXT,").append("link_type INTEGER,").append("comment TEXT,").append("show_start INTEGER,").append("show_end INTEGER,")
                .append("book_name TEXT,").append("book_author TEXT,").append("author TEXT,").append("gmt_create INTEGER," + "gmt_modify INTEGER)");
        String Imagestable = build.toString();
        db.execSQL(Imagestable);
        db.execSQL("alter table " + "Books" + " add column " + "hide_from_recent" + " INTEGER DEFAULT 0;");
        // Every Books row with charge_type 0 has its thumbnail_url replaced by a single space.
        // Rows with any other charge_type keep their URL.
        db.execSQL("update " + "Books" + " set thumbnail_url = ' ' where charge_type = 0");
    }

    private void upgradeToVersion11(SQLiteDatabase db) {
        // authorization_type defaults to -1 for books that already exist.
        db.execSQL("alter table " + "Books" + " add column " + "authorization_type" + " INTEGER DEFAULT -1;");
        db.execSQL("alter table " + "User" + " add column " + "user_charactor_info" + " TEXT;");
    }

    private void upgradeToVersion12(SQLiteDatabase db) {
        db.execSQL("alter table " + "Books" + " add column " + "src_md5" + " TEXT;");
    }

    private void upgradeToVersion13(SQLiteDatabase db) {
        // Each Images column is added only when hasColumn reports it missing, because ADD COLUMN
        // fails on a name that already exists. The table that step 10 creates in this file already
        // has all four columns.
        if (!hasColumn(db, "Images", "thumb_url"))
            db.execSQL("alter table " + "Images" + " add column thumb_url TEXT;");
        if (!hasColumn(db, "Images", "book_name"))
            db.execSQL("alter table " + "Images" + " add column book_name TEXT;");
        if (!hasColumn(db, "Images", "book_author"))
            db.execSQL("alter table " + "Images" + " add column book_author TEXT;");
        if (!hasColumn(db, "Images", "author"))
            db.execSQL("alter table " + "Images" + " add column author TEXT;");
        // These Books and User columns have no existence check, so the step fails if either table
        // already has one of them.
        db.execSQL("alter table " + "Books" + " add column " + "update_flag" + " INTEGER DEFAULT 0;");
        db.execSQL("alter table " + "Books" + " add column " + "backup_status" + " INTEGER DEFAULT 0;");
        db.execSQL("alter table " + "User" + " add column " + "book_shelf_stamp" + " TEXT;");
        db.execSQL("alter table " + "User" + " add column " + "book_shelf_category_stamp" + " TEXT;");
    }
    
    /**
     * Selects with limit 0 to get the table's column names without reading any row. getColumnIndex
     * returns -1 only for a column that is absent, and the finally block closes the cursor on both
     * return and exception.
     */
    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor cursor = db.rawQuery("select * from " + table + " limit 0", null);
        try {
            return cursor.getColumnIndex(column) >= 0;
        } finally {
            cursor.close();
        }
    }

    private void upgradeToVersion14(SQLiteDatabase db) {
    	// Existing books get need_completion 0.
    	db.execSQL("alter table " + "Books" + " add column " + "need_completion" + " INTEGER DEFAULT 0;");
    }
    
    private void upgradeToVersion15(SQLiteDatabase db) {
    	// Existing books get sp -1, matching the onCreate default.
    	db.execSQL("alter table " + "Books" + " add column " + "sp" + " INTEGER DEFAULT -1;");
    }
    private void upgradeToVersion16(SQLiteDatabase db) {
        // Existing books get book_charactor_info -1, matching the onCreate default.
        db.execSQL("alter table " + "Books" + " add column " + "book_charactor_info" + " INTEGER DEFAULT -1;");
    }
    private void upgradeToVersion17(SQLiteDatabase db) {
        // Adds cookies to User. This is the step that brings files to version 17, the number
        // passed to the superclass constructor.
        db.execSQL("alter table " + "User" + " add column " + "cookies" + " TEXT;");
    }
}
