/*
 * Exposes one SQLite database, reached through DatabaseHelper, as a ContentProvider under the
 * authority "com.taobao.reader". The static uriMatcher turns each URI into a code, and query,
 * insert, update and delete each switch on that code to pick a table; a "table/#" URI restricts
 * the work to the row whose _id is that number. Insert and update fill in gmt_create/gmt_modify
 * timestamps (except for BookCache), drop a "disable_notify" marker from the values before
 * writing, and notify observers of the URIs they changed. Changes to Books also notify
 * BooksContract.BOOKS_PAGE_URI, and applyBatch runs a batch inside one database transaction.
 */
package com.taobao.reader.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import unnamed.ImageStatusHelper;
import unnamed.BookCacheTable;
import unnamed.BookCategoryTable;
import unnamed.BookmarkTable;
import unnamed.BookNoteContract;
import unnamed.BooksContract;
import unnamed.DatabaseHelper;
import unnamed.HistoryUris;
import unnamed.HistoryExtUris;
import unnamed.UserContract;

public class DataProvider extends ContentProvider {
	/**
	 * Set in onCreate and used by every operation to get the database. When it yields null, the
	 * operations return early instead of throwing: delete and update return 0, and insert, query
	 * and applyBatch return null.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Built once for the class in the static block below. A URI that fits no pattern matches as
	 * NO_MATCH and falls to each switch's default: getType returns null, query, update and delete
	 * throw IllegalArgumentException, and insert throws SQLException.
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * Match codes used only to choose a switch branch, so only their distinctness matters. Most
	 * tables get a collection code for "table" and an item code for "table/#".
	 */
	private static final int BOOKS = 1;
	private static final int BOOKS_ID = 2;
	private static final int BOOKMARK = 3;
	private static final int BOOKMARK_ID = 4;
	private static final int BOOKNOTE = 5;
	private static final int BOOKNOTE_ID = 6;
	private static final int USER = 7;
	private static final int USER_ID = 8;
	private static final int BOOKCATEGORY =9;
	private static final int BOOKCATEGORY_ID =10;
	private static final int HISTORY = 11;
	private static final int HISTORY_ID = 12;
	private static final int HISTORYEXT = 13;
	private static final int HISTORYEXT_ID = 14;
	private static final int BOOKCACHE = 15;
	private static final int BOOKCACHE_ID = 16;
	/**
	 * A second collection path onto the Books table. query and delete treat it like BOOKS, and
	 * getType gives it the same dir type. update has no branch for it and throws. insert also has
	 * no branch, so it throws unless the values carry "execute".
	 */
	private static final int BOOKS_PAGE = 17;
	private static final int IMAGES = 18;
	private static final int IMAGES_ID = 19;
	static {
		// In each pattern "#" matches only a numeric segment, so "books/12" yields BOOKS_ID while
		// "books/abc" yields NO_MATCH.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.taobao.reader", "books", BOOKS);
		uriMatcher.addURI("com.taobao.reader", "books/#",
				BOOKS_ID);
		uriMatcher.addURI("com.taobao.reader", "books_page",
				BOOKS_PAGE);
		uriMatcher.addURI("com.taobao.reader", "bookmark",
				BOOKMARK);
		uriMatcher.addURI("com.taobao.reader", "bookmark/#",
				BOOKMARK_ID);
		uriMatcher.addURI("com.taobao.reader", "booknote",
				BOOKNOTE);
		uriMatcher.addURI("com.taobao.reader", "booknote/#",
				BOOKNOTE_ID);

		uriMatcher.addURI("com.taobao.reader", "user",
				USER);
		uriMatcher.addURI("com.taobao.reader", "user/#",
				USER_ID);
		uriMatcher.addURI("com.taobao.reader", "bookcategory",
				BOOKCATEGORY);
		uriMatcher.addURI("com.taobao.reader", "bookcategory/#",
				BOOKCATEGORY_ID);
		uriMatcher.addURI("com.taobao.reader", "history", HISTORY);
		uriMatcher.addURI("com.taobao.reader", "history/#", HISTORY_ID);	
		uriMatcher.addURI("com.taobao.reader", "historyext", HISTORYEXT);
		uriMatcher.addURI("com.taobao.reader", "historyext/#", HISTORYEXT_ID);	
		uriMatcher.addURI("com.taobao.reader", "bookcache", BOOKCACHE);
		uriMatcher.addURI("com.taobao.reader", "bookcache/#", BOOKCACHE_ID);	
		uriMatcher.addURI("com.taobao.reader", "images", IMAGES);
		uriMatcher.addURI("com.taobao.reader", "images/#", IMAGES_ID);	
		
	}

	@Override
	public boolean onCreate() {
		// The helper is only constructed here, with no database call; returning true reports that
		// the provider loaded.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Collection codes map to "vnd.android.cursor.dir/..." and single-row codes map to
		// "vnd.android.cursor.item/...", each ending in the table's name.
		switch (uriMatcher.match(uri)) {
		case BOOKS:
			return "vnd.android.cursor.dir/vnd.taobao.reader.books";
		case BOOKS_ID:
			return "vnd.android.cursor.item/vnd.taobao.reader.books";
		case BOOKMARK:
			return "vnd.android.cursor.dir/vnd.taobao.reader.bookmark";
		case BOOKMARK_ID:
			return "vnd.android.cursor.item/vnd.taobao.reader.bookmark";
		case BOOKNOTE:
			return "vnd.android.cursor.dir/vnd.taobao.reader.booknote";
		case BOOKNOTE_ID:
			return "vnd.android.cursor.item/vnd.taobao.reader.booknote";
		case USER:
			return "vnd.android.cursor.dir/vnd.taobao.reader.user";
		case USER_ID:
			return "vnd.android.cursor.item/vnd.taobao.reader.user";
		case BOOKCATEGORY:
			return "vnd.android.cursor.dir/vnd.taobao.reader.bookcategory";
		case BOOKCATEGORY_ID:
			return "vnd.android.cursor.item/vnd.taobao.reader.bookcategory";
		case HISTORY:
			return "vnd.android.cursor.dir/vnd.taobao.reader.history";
		case HISTORY_ID:
			return "vnd.android.cursor.item/vnd.taobao.reader.history";
	
			
		case HISTORYEXT:
			return "vnd.android.cursor.dir/vnd.taobao.reader.historyext";
		case HISTORYEXT_ID:
			return "vnd.android.cursor.item/vnd.taobao.reader.historyext";
			
			
		case BOOKCACHE:
			return "vnd.android.cursor.dir/vnd.taobao.reader.bookcache";
		case BOOKCACHE_ID:
			return "vnd.android.cursor.item/vnd.taobao.reader.bookcache";
			
			
		case BOOKS_PAGE:
			return "vnd.android.cursor.dir/vnd.taobao.reader.books";
			
		case IMAGES:
			return "vnd.android.cursor.dir/vnd.taobao.reader.images";
		case IMAGES_ID:
			return "vnd.android.cursor.item/vnd.taobao.reader.images";
		default:
			return null;
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		// Returns 0 without deleting anything when no writable database is available.
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (db == null)
			return count;
		switch (uriMatcher.match(uri)) {
		// Every Books deletion notifies BOOKS_PAGE_URI even when no row was removed. The URI
		// itself is notified again below only when count > 0.
		case BOOKS_ID:
			count = db.delete("Books", idSelection(selection), idArgs(uri, selectionArgs));
			getContext().getContentResolver().notifyChange(
					BooksContract.BOOKS_PAGE_URI, null);
			break;
		case BOOKS:
			count = db.delete("Books", selection,
					selectionArgs);
			getContext().getContentResolver().notifyChange(
					BooksContract.BOOKS_PAGE_URI, null);
			break;
		case BOOKS_PAGE:
			count = db.delete("Books", selection,
					selectionArgs);
			getContext().getContentResolver().notifyChange(
					BooksContract.BOOKS_PAGE_URI, null);
			break;
		// Single-row deletes combine idSelection and idArgs, so the caller's selection and
		// arguments still apply on top of the _id match.
		case BOOKMARK_ID:
			count = db.delete("BookMark",
                    idSelection(selection), idArgs(uri, selectionArgs));
			break;
		
		case BOOKMARK:
			count = db.delete("BookMark", selection,
					selectionArgs);
			break;
		case BOOKNOTE_ID:
			count = db.delete("BookNote",
                    idSelection(selection), idArgs(uri, selectionArgs));
			break;
		case BOOKNOTE:
			count = db.delete("BookNote", selection,
					selectionArgs);
			break;
		case USER_ID:
			count = db.delete("User",
                    idSelection(selection), idArgs(uri, selectionArgs));
			break;
		case USER:
			count = db.delete("User", selection,
					selectionArgs);
			break;
		case BOOKCATEGORY_ID:
			count = db.delete("BookCategory",
                    idSelection(selection), idArgs(uri, selectionArgs));
			break;
		case BOOKCATEGORY:
			count = db.delete("BookCategory",
					selection, selectionArgs);
			break;
			
		case HISTORY_ID:
			count = db.delete("History",
                    idSelection(selection), idArgs(uri, selectionArgs));
			break;
		case HISTORY:
			count = db.delete("History",
					selection, selectionArgs);
			break;
			
		case HISTORYEXT_ID:
			count = db.delete("HistoryExt",
                    idSelection(selection), idArgs(uri, selectionArgs));
			break;
		case HISTORYEXT:
			count = db.delete("HistoryExt",
					selection, selectionArgs);
			break;
			
		case BOOKCACHE_ID:
			count = db.delete("BookCache",
                    idSelection(selection), idArgs(uri, selectionArgs));
			break;
		case BOOKCACHE:
			count = db.delete("BookCache",
					selection, selectionArgs);
			break;
		case IMAGES_ID:
			count = db.delete("Images",
                    idSelection(selection), idArgs(uri, selectionArgs));
            break;

		case IMAGES:
			count = db.delete("Images", selection,
					selectionArgs);
			break;
		default:
			// Unlike insert and update, delete reads no "disable_notify" flag, because it receives
			// no values.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The URI's observers are told only when at least one row was removed.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/** Restricts a selection to the row whose _id is the uri's last path segment. */
	private static String idSelection(String selection) {
		return "_id = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ')');
	}

	/**
	 * Builds the argument array to match idSelection's leading "_id = ?". The id comes first, then
	 * the caller's arguments in order. For "books/42" with selectionArgs {"7"} the result is
	 * {"42", "7"}; with null selectionArgs it is {"42"}.
	 */
	private static String[] idArgs(Uri uri, String[] selectionArgs) {
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		args[0] = uri.getLastPathSegment();
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, count);
		}
		return args;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Both timestamps are stamped only when the caller did not supply gmt_create, so a caller
		// that supplies gmt_create but not gmt_modify gets no gmt_modify. BookCache rows are never
		// stamped here. Each value is the current time in epoch milliseconds.
		int val = uriMatcher.match(uri);
		if (values.get("gmt_create") == null
				&& val != BOOKCACHE&&val != BOOKCACHE_ID) {
			values.put("gmt_create", System.currentTimeMillis());
			values.put("gmt_modify", System.currentTimeMillis());
		}

		// Only the presence of "disable_notify" counts, not its value. It is removed before the
		// insert so it is never written as a column.
		boolean disableNotify = false;
		if (values.containsKey("disable_notify")) {
			values.remove("disable_notify");
			disableNotify = true;
		}
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (db == null)
			return null;
		Uri newUri = null;
		// a value under "execute" is run as raw SQL instead of an insert
		if (values.containsKey("execute")) {
			// Works for any URI, including unmatched ones, because it runs before the switch. No
			// row is inserted, and the input URI is returned unchanged as the result.
			String sql = (String) values.get("execute");
			db.execSQL(sql);
			if(!disableNotify){
				getContext().getContentResolver().notifyChange(uri, null);
			}		
			return uri;
		}
		long rowId;
		switch (val) {
		case BOOKS_ID:
		case BOOKS:
			long bookId = db.insert("Books", null,
					values);
			// A failed insert (rowId -1) breaks out of the switch and ends in the SQLException
			// below. The new row's URI is notified even when disable_notify was set.
			if (bookId > 0) {
				newUri = ContentUris
						.withAppendedId(BooksContract.BOOKS_URI, bookId);
				getContext().getContentResolver().notifyChange(newUri, null);
				// When read_page_count is present and notification is allowed, the caller gets
				// back its own input URI instead of the row URI, and the page list URI is notified
				// as well.
				if (values.containsKey("read_page_count")
						&& !disableNotify) {
					newUri = uri;
					getContext().getContentResolver().notifyChange(
							BooksContract.BOOKS_PAGE_URI, null);
				}
				return newUri;
			}
			break;

		case BOOKMARK_ID:
		case BOOKMARK:
			try {
				// The insert and the numbering update below commit or roll back together, so a row
				// is never left half numbered by this path.
				db.beginTransaction();
				rowId = db.insert(
						"BookMark", null, values);
				if (rowId > 0) {
					// user_id must be a String or absent here, because of the cast. SQL MAX skips
					// the new row's NULL: if the user's other bookmarks have bookmark_id 1, 2 and
					// 3, the new row gets 4. If the user has no other numbered bookmark, MAX is
					// NULL and NULL + 1 leaves bookmark_id NULL.
					if (values.get("bookmark_id") == null) {
						String UserId = (String) values
								.get("user_id");
						// next bookmark_id of this user
						String sql = "update BookMark set bookmark_id"
								+ " = ((select max(bookmark_id) from BookMark"
								+ " Where user_id=?) + 1) where _id=" + rowId;
						db.execSQL(sql, new Object[] { UserId });
					}
					newUri = ContentUris.withAppendedId(
							BookmarkTable.CONTENT_URI, rowId);
					if (!disableNotify)
						getContext().getContentResolver().notifyChange(newUri,
								null);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// Unlike the untransacted branches, a failed insert here returns null instead of
			// throwing SQLException.
			return newUri;
		case BOOKNOTE:
		case BOOKNOTE_ID:
			try {
				db.beginTransaction();
				rowId = db.insert(
						"BookNote", null, values);
				if (rowId > 0) {
					// Numbers the note the same way bookmarks are numbered: the user's highest
					// existing note_id plus one, or NULL when the user has no other numbered note.
					if (values.get("note_id") == null) {
						String UserId = (String) values
								.get("user_id");
						// next note_id of this user
						String sql = "update BookNote set note_id"
								+ " = ((select max(note_id) from BookNote"
								+ " Where user_id=?) + 1) where _id=" + rowId;
						db.execSQL(sql, new Object[] { UserId });
					}
					newUri = ContentUris.withAppendedId(
							BookNoteContract.CONTENT_URI, rowId);
					if (!disableNotify) {
						getContext().getContentResolver().notifyChange(newUri,
								null);
					}			
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// Returns null when the insert failed, because newUri was never set.
			return newUri;
		case USER:
		case USER_ID:
			rowId = db.insert("User", null, values);
			if (rowId > 0) {
				newUri = ContentUris.withAppendedId(UserContract.contentUri, rowId);
				if (!disableNotify) {
					getContext().getContentResolver().notifyChange(newUri,
							null);
				}
				return newUri;
			}
			break;
		case BOOKCATEGORY:
		case BOOKCATEGORY_ID:
			try {
				db.beginTransaction();
				rowId = db.insert(
						"BookCategory", null, values);
				if (rowId > 0) {
					// category_id follows the same max-plus-one rule within the user's categories,
					// inside the same transaction as the insert.
					if (values.get("category_id") == null) {
						String UserId = (String) values
								.get("user_id");
						// next category_id of this user
						String sql = "update BookCategory set category_id"
								+ " = ((select max(category_id) from BookCategory"
								+ " Where user_id=?) + 1) where _id=" + rowId;
						db.execSQL(sql, new Object[] { UserId });
					}
					newUri = ContentUris.withAppendedId(
							BookCategoryTable.CONTENT_URI, rowId);
					if (!disableNotify) {
						getContext().getContentResolver().notifyChange(newUri,
								null);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return newUri;
		case HISTORY_ID:
		case HISTORY:	
			// History, HistoryExt, BookCache and Images insert without a transaction. They return
			// the new row URI on success and throw SQLException on failure.
			rowId = db.insert("History", null,values);
			if (rowId > 0) {
				newUri = ContentUris.withAppendedId(HistoryUris.contentUri, rowId);
				if (!disableNotify) {
					getContext().getContentResolver().notifyChange(newUri,
							null);
				}
				return newUri;
			}
			break;
		case HISTORYEXT_ID:
		case HISTORYEXT:	
			rowId = db.insert("HistoryExt", null,values);
			if (rowId > 0) {
				newUri = ContentUris.withAppendedId(HistoryExtUris.historyExtUri, rowId);
				if (!disableNotify) {
					getContext().getContentResolver().notifyChange(newUri,
							null);
				}
				return newUri;
			}
			break;	
			
		case BOOKCACHE_ID:
		case BOOKCACHE:
			rowId = db.insert("BookCache", null, values);
			if (rowId > 0) {
				newUri = ContentUris.withAppendedId(
						BookCacheTable.CONTENT_URI, rowId);
				if (!disableNotify) {
					getContext().getContentResolver().notifyChange(newUri,
							null);
				}	
				return newUri;
			}
			break;
		case IMAGES:
		case IMAGES_ID:
			rowId = db.insert("Images", null, values);
			if (rowId > 0) {
				newUri = ContentUris.withAppendedId(
						ImageStatusHelper.imagesUri, rowId);
				if (!disableNotify) {
					getContext().getContentResolver().notifyChange(newUri,
							null);
				}	
				return newUri;
			}
			break;
		default:
			break;
		}
		// Reached by failed inserts in the branches that break, and by codes with no insert
		// branch, such as BOOKS_PAGE.
		throw new SQLException("Failed to insert to row into " + uri);

	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Reads use the readable database, and a null one yields a null cursor.
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		if (db == null)
			return null;
		Cursor cursor = null;
		switch (uriMatcher.match(uri)) {
		// BOOKS falls through, so both list paths run the same unrestricted query on Books.
		case BOOKS:

		case BOOKS_PAGE:
			cursor = db.query("Books", projection,
					selection, selectionArgs, null, null, sortOrder);

			break;
		case BOOKS_ID:
			// Segment 1 is the numeric id, because every item pattern has the form "table/#". The
			// id is written into the selection as a literal, so selectionArgs pass through
			// unchanged, unlike delete's idArgs.
			String bookId = uri.getPathSegments().get(1);
			String selectBooks = new StringBuilder().append("_id = '")
					.append(bookId).append("'")
					.append(!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "")
					.toString();
			cursor = db.query("Books", projection,
					selectBooks, selectionArgs, null, null, sortOrder);

			break;
		case BOOKMARK:
			cursor = db.query("BookMark", projection,
					selection, selectionArgs, null, null, sortOrder);

			break;
		case BOOKMARK_ID:
			String bookmarkId = uri.getPathSegments().get(1);
			String selectBookmark = new StringBuilder().append("_id = '")
					.append(bookmarkId).append("'")
					.append(!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "")
					.toString();
			cursor = db.query("BookMark", projection,
					selectBookmark, selectionArgs, null, null, sortOrder);

			break;
		case BOOKNOTE:
			cursor = db.query("BookNote", projection,
					selection, selectionArgs, null, null, sortOrder);

			break;
		case BOOKNOTE_ID:
			String booknoteId = uri.getPathSegments().get(1);
			String selectBooknote = new StringBuilder().append("_id = '")
					.append(booknoteId).append("'")
					.append(!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "")
					.toString();
			cursor = db.query("BookNote", projection,
					selectBooknote, selectionArgs, null, null, sortOrder);
			break;
		case USER:
			cursor = db.query("User", projection,
					selection, selectionArgs, null, null, sortOrder);
			break;
		case USER_ID:
			String userId = uri.getPathSegments().get(1);
			String selectUser = new StringBuilder().append("_id = '")
					.append(userId).append("'")
					.append(!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "")
					.toString();
			cursor = db.query("User", projection,
					selectUser, selectionArgs, null, null, sortOrder);
			break;
		case BOOKCATEGORY:
			cursor = db.query("BookCategory",
					projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case BOOKCATEGORY_ID:
			String cId = uri.getPathSegments().get(1);
			String selectCategory = new StringBuilder().append("_id = '")
					.append(cId).append("'")
					.append(!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "").toString();
			cursor = db.query("BookCategory",
					projection, selectCategory, selectionArgs, null, null,
					sortOrder);
			break;
		case HISTORY:
			cursor = db.query("History",
					projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case HISTORY_ID:
			String historytId = uri.getPathSegments().get(1);
			String selectHistory = new StringBuilder().append("_id = '")
					.append(historytId).append("'")
					.append(!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "").toString();
			cursor = db.query("History",
					projection, selectHistory, selectionArgs, null, null,
					sortOrder);
			
			break;
			
		case HISTORYEXT:
			cursor = db.query("HistoryExt",
					projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case HISTORYEXT_ID:
			String historyExttId = uri.getPathSegments().get(1);
			String selectHistoryExt = new StringBuilder().append("_id = '")
					.append(historyExttId).append("'")
					.append(!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "").toString();
			cursor = db.query("HistoryExt",
					projection, selectHistoryExt, selectionArgs, null, null,
					sortOrder);			
			break;
			
		case BOOKCACHE:
			cursor = db.query("BookCache",
					projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case BOOKCACHE_ID:
			String bookcacheId = uri.getPathSegments().get(1);
			String selectBookCache = new StringBuilder().append("_id = '")
					.append(bookcacheId).append("'")
					.append(!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "")
					.toString();
			cursor = db.query("BookCache",
					projection, selectBookCache, selectionArgs, null, null,
					sortOrder);
			break;
		case IMAGES:
			cursor = db.query("Images", projection,
					selection, selectionArgs, null, null, sortOrder);
			break;
		case IMAGES_ID:
			String imagesId = uri.getPathSegments().get(1);
			String selectImages = new StringBuilder().append("_id = '")
					.append(imagesId).append("'")
					.append(!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "")
					.toString();
			cursor = db.query("Images", projection,
					selectImages, selectionArgs, null, null, sortOrder);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (cursor != null) {
			// Registers the cursor so that a later notifyChange on this URI, such as the ones
			// insert, update and delete send, tells its observers to reload.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Returns 0 without touching the database when no writable database is available.
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (db == null)
			return 0;
		int count = 0;
		// The marker is removed before the gmt_modify check, so values {page_num, disable_notify}
		// still count as a page_num-only update.
		boolean disableNotify = false;
		if (values.containsKey("disable_notify")) {
			values.remove("disable_notify");
			disableNotify = true;
		}
		int val = uriMatcher.match(uri);
		// A caller-supplied gmt_modify is kept, and BookCache rows are never stamped. Otherwise
		// {page_num=5} leaves gmt_modify unchanged, while {page_num=5, status=1} has size 2 and
		// gets stamped.
		if (values.get("gmt_modify") == null
				&& (val != BOOKCACHE&& val != BOOKCACHE_ID)) {
			// an update of page_num alone keeps gmt_modify
			if(values.get("page_num") == null || (values.get("page_num") != null&&values.size()>1) )
				values.put("gmt_modify", System.currentTimeMillis());
		}
		switch (val) {
		// Changing read_page_count, hide_from_recent or status notifies the page list URI, unless
		// notification is disabled. Without status the method returns right away and skips the
		// notification of this URI; with status it also falls through to that notification below.
		case BOOKS:
			count = db.update("Books", values,
					selection, selectionArgs);
			if (( values.containsKey("read_page_count")||values.containsKey("hide_from_recent") || values
					.containsKey("status"))
					&& !disableNotify) {
				getContext().getContentResolver().notifyChange(
						BooksContract.BOOKS_PAGE_URI, null);	
				if(!values.containsKey("status"))
					return count;
			}
			break;
		// Single-row Books updates do not notify BOOKS_PAGE_URI; only the row URI is notified,
		// below.
		case BOOKS_ID:
			String bookId = uri.getPathSegments().get(1);
			String selectBooks = new StringBuilder().append("_id = '")
					.append(bookId).append("'")
					.append(!TextUtils.isEmpty(selection)
							? " AND (" + selection + ')'
							: "").toString();
			count = db.update("Books", values,
					selectBooks, selectionArgs);
			break;
		case BOOKMARK:
			count = db.update("BookMark", values,
					selection, selectionArgs);
			break;
		case BOOKMARK_ID:
			String bookmarkId = uri.getPathSegments().get(1);
			String selectBookmark = new StringBuilder().append("_id = '")
					.append(bookmarkId).append("'")
					.append(!TextUtils.isEmpty(selection)
							? " AND (" + selection + ')'
							: "").toString();
			count = db.update("BookMark", values,
					selectBookmark, selectionArgs);
			break;
		case BOOKNOTE:
			count = db.update("BookNote", values,
					selection, selectionArgs);
			break;
		case BOOKNOTE_ID:
			String booknoteId = uri.getPathSegments().get(1);
			String selectBooknote = new StringBuilder().append("_id = '")
					.append(booknoteId).append("'")
					.append(!TextUtils.isEmpty(selection)
							? " AND (" + selection + ')'
							: "").toString();
			count = db.update("BookNote", values,
					selectBooknote, selectionArgs);
			break;
		case USER:
			count = db.update("User", values,
					selection, selectionArgs);
			break;
		case USER_ID:
			String userId = uri.getPathSegments().get(1);
			String selectUser = new StringBuilder().append("_id = '")
					.append(userId).append("'")
					.append(!TextUtils.isEmpty(selection)
							? " AND (" + selection + ')'
							: "").toString();
			count = db.update("User", values,
					selectUser, selectionArgs);
			break;
		case BOOKCATEGORY:
			count = db.update("BookCategory", values,
					selection, selectionArgs);
			break;
		case BOOKCATEGORY_ID:
			String cId = uri.getPathSegments().get(1);
			String selectCategory = new StringBuilder().append("_id = '")
					.append(cId).append("'")
					.append(!TextUtils.isEmpty(selection)
							? " AND (" + selection + ')'
							: "").toString();
			count = db.update("BookCategory", values,
					selectCategory, selectionArgs);
			break;
			
		case HISTORY:
			count = db.update("History", values,
					selection, selectionArgs);
			break;
		case HISTORY_ID:
			String historyId = uri.getPathSegments().get(1);
			String selectHistory = new StringBuilder().append("_id = '")
					.append(historyId).append("'")
					.append(!TextUtils.isEmpty(selection)
							? " AND (" + selection + ')'
							: "").toString();
			count = db.update("History", values,
					selectHistory, selectionArgs);
			break;	

		case HISTORYEXT:
			count = db.update("HistoryExt", values,
					selection, selectionArgs);
			break;
		case HISTORYEXT_ID:
			String historyExtId = uri.getPathSegments().get(1);
			String selectHistoryExt = new StringBuilder().append("_id = '")
					.append(historyExtId).append("'")
					.append(!TextUtils.isEmpty(selection)
							? " AND (" + selection + ')'
							: "").toString();
			count = db.update("HistoryExt", values,
					selectHistoryExt, selectionArgs);
			break;				
		case BOOKCACHE:
			count = db.update("BookCache", values,
					selection, selectionArgs);
			break;
		case BOOKCACHE_ID:
			String bookcacheId = uri.getPathSegments().get(1);
			String selectBookCache = new StringBuilder().append("_id = '")
					.append(bookcacheId).append("'")
					.append(!TextUtils.isEmpty(selection)
							? " AND (" + selection + ')'
							: "").toString();
			count = db.update("BookCache", values,
					selectBookCache, selectionArgs);
			break;
		case IMAGES:
			count = db.update("Images", values,
					selection, selectionArgs);
			break;
		case IMAGES_ID:
			String imagesId = uri.getPathSegments().get(1);
			String selectImages = new StringBuilder().append("_id = '")
					.append(imagesId).append("'")
					.append(!TextUtils.isEmpty(selection)
							? " AND (" + selection + ')'
							: "").toString();
			count = db.update("Images", values,
					selectImages, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers hear about an update only when at least one row changed and the caller did not
		// pass disable_notify.
		if (count > 0 && !disableNotify) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
    //批量操作
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		// Returns null, rather than throwing, when no writable database is available.
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (db == null)
			return null;
		// The base applyBatch dispatches each operation, in order, to this provider's insert,
		// update or delete while the transaction is open. It is marked successful only when the
		// whole batch finishes.
		db.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			db.endTransaction();
		}
	}
}
