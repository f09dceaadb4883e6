/*
 * Static helpers that read and write cached chapter rows through the content resolver at
 * BookCacheTable.CONTENT_URI. When the context or resolver is null, each method returns its
 * default (false, 0, -1 or null) instead of throwing. A cache row is keyed by item, user, font
 * name, font size, line space, section space, page margin and cache type. insert checks that key
 * with isCached first, and query and queryBookPath read the first row that matches it.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class BookCacheDao {

	/**
	 * Returns true only when the provider reports at least one deleted row for this _id.
	 */
	public static boolean deleteById(Context context, long id) {
		boolean ret = false;
		if (context != null) {
			ContentResolver cr = context.getContentResolver();
			if (cr != null) {
				int rc = cr.delete(BookCacheTable.CONTENT_URI, "_id =? ", new String[] { String.valueOf(id) });
				if (rc > 0) {
					ret = true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Removes every row with a positive _id and returns the count the provider reports.
	 */
	public static int deleteAll(Context context) {
		int ret = 0;
		if (context != null) {
			ContentResolver cr = context.getContentResolver();
			if (cr != null) {
				ret = cr.delete(BookCacheTable.CONTENT_URI, "_id >? ", new String[] { "0" });
			}
		}
		return ret;
	}
	
	/**
	 * Deletes all of one user's rows for one item, across every cache type and layout.
	 */
	public static boolean deleteByUserAndItem(Context context, String UserID,String bookItemID) {
		boolean ret = false;
		if (context != null) {
			ContentResolver cr = context.getContentResolver();
			if (cr != null) {
				int rc = cr.delete(BookCacheTable.CONTENT_URI, "user_id =? and item_id=?", new String[] { UserID, bookItemID});
				if (rc > 0) {
					ret = true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * The int is bound as its decimal text, so a cacheType of 3 is passed as "3".
	 */
	public static boolean deleteByCacheType(Context context, String UserID,String bookItemID,int cacheType) {
		boolean ret = false;
		if (context != null) {
			ContentResolver cr = context.getContentResolver();
			if (cr != null) {
				int rc = cr.delete(BookCacheTable.CONTENT_URI, "cache_type =? and user_id =? and item_id=?", new String[] { "" + cacheType,UserID, bookItemID});
				if (rc > 0) {
					ret = true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Keeps the row whose _id is reservId and deletes the others that share its cache type, user
	 * and item. For example, with rows 5, 8 and 9 under one key and reservId 8, rows 5 and 9 are
	 * removed and the method returns true.
	 */
	public static boolean deleteOtherReserved(Context context, String UserID,String bookItemID,int cacheType,long reservId) {
		boolean ret = false;
		if (context != null) {
			ContentResolver cr = context.getContentResolver();
			if (cr != null) {
				int rc = cr.delete(BookCacheTable.CONTENT_URI, "cache_type =? and _id <>?  and user_id =? and item_id=?", new String[] { "" + cacheType,""+reservId,UserID, bookItemID});
				if (rc > 0) {
					ret = true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Returns the row id parsed from the URI the provider gives back. It returns -1 when the
	 * context or entry is null, the resolver is missing, no URI comes back, or a row with the same
	 * key already exists.
	 */
	public static long insert(Context context, ChapterCache BookCacheDO) {
		long ret = -1;
		if (context != null && BookCacheDO != null) {

			// The entry's page margin goes into the screenHeight slot of isCached, which binds it
			// to the page_margin column.
			if (isCached(context, BookCacheDO.getItemId(),BookCacheDO.getUserId(),BookCacheDO.getFontName(),BookCacheDO.getFontSize(),
					BookCacheDO.getLineSpace(),BookCacheDO.getSectionSpace(),BookCacheDO.getPageMargin(),BookCacheDO.getCacheType())) {
				return ret;
			}

			ContentResolver cr = context.getContentResolver();
			if (cr != null) {
				ContentValues values = BookCacheDO.toContentValues();
				Uri uri = cr.insert(BookCacheTable.CONTENT_URI, values);
				if (uri != null) {
					ret = ContentUris.parseId(uri);
				}
			}
		}
		return ret;
	}

	/**
	 * Writes every field from toContentValues onto the row whose _id matches the entry's id.
	 * Returns the number of rows changed, which is 0 on null input or when no row matches.
	 */
	public static int update(Context context, ChapterCache BookCacheDO) {
		int ret = 0;
		if (context != null && BookCacheDO != null) {
			ContentResolver cr = context.getContentResolver();
			if (cr != null) {
				ContentValues values = BookCacheDO.toContentValues();
				ret = cr.update(BookCacheTable.CONTENT_URI, values, "_id = ?  ",
						new String[] { "" + BookCacheDO.getId() });
			}
		}
		return ret;
	}
	
	/**
	 * Returns true when any row matches all eight key columns. Only _id is projected, since just
	 * the count matters. Numbers are bound in Java's text form, so a lineSpace of 1.5f is sent as
	 * "1.5". Any query exception is swallowed and reported as false.
	 */
	public static boolean isCached(Context context, String bookItemId, String userId,String fontname,int fontsize,float lineSpace,float sectionSpace,int screenHeight,int cacheType) {
		boolean ret = false;
		if (context == null) {
			return ret;
		}

		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return ret;
		}
		Cursor cursor = null;
		try {
			cursor = cr.query(BookCacheTable.CONTENT_URI, new String[] { BookCacheTable._ID }, "item_id = ? and  user_id = ? and font_name=? and font_size =? and line_space=? and section_space=? and page_margin=? and cache_type=?", new String[] {
					bookItemId, userId ,fontname,""+fontsize,""+lineSpace,""+sectionSpace,""+screenHeight,""+cacheType}, null);
			if (cursor != null && cursor.getCount() > 0) {
				// Returning from inside try still runs finally, so the cursor is closed on this
				// path as well.
				return true;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}
	
	
	/**
	 * Reads the first row matching the isCached key into a new ChapterCache. Returns null when
	 * nothing matches, the context or resolver is null, or the query or read throws.
	 */
	public static ChapterCache query(Context context, String bookItemId, String userId,String fontname,int fontsize,float lineSpace,float sectionSpace,int screenHeight,int cacheType) {
		ChapterCache BookCacheDO = null;
		if (context == null) {
			return BookCacheDO;
		}

		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return BookCacheDO;
		}

		Cursor cursor = null;
		try {
			cursor = cr.query(BookCacheTable.CONTENT_URI, null, "item_id = ? and  user_id = ? and font_name=? and font_size =? and line_space=? and section_space=? and page_margin=? and cache_type=?", new String[] {
					bookItemId, userId ,fontname,""+fontsize,""+lineSpace,""+sectionSpace,""+screenHeight,""+cacheType}, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					BookCacheDO = new ChapterCache();
					BookCacheDO.readFromCursor(cursor);
					return BookCacheDO;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			BookCacheDO = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return BookCacheDO;
	}

	
	/**
	 * Does the same lookup as query but returns only the content field of the first matching row,
	 * or null.
	 */
	public static String queryBookPath(Context context, String bookItemId, String userId,String fontname,int fontsize,float lineSpace,float sectionSpace,int screenHeight,int cacheType) {
		String strPath = null;
		if (context == null) {
			return strPath;
		}

		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return strPath;
		}

		Cursor cursor = null;
		try {
			cursor = cr.query(BookCacheTable.CONTENT_URI, null, "item_id = ? and  user_id = ? and font_name=? and font_size =? and line_space=? and section_space=? and page_margin=? and cache_type=?", new String[] {
					bookItemId, userId ,fontname,""+fontsize,""+lineSpace,""+sectionSpace,""+screenHeight,""+cacheType}, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					ChapterCache bookCacheDO = new ChapterCache();
					bookCacheDO.readFromCursor(cursor);
					strPath = bookCacheDO.getContent();
					return strPath;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return strPath;
	}
}
