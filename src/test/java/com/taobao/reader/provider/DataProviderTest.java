/*
 * Writes through the app's content provider, through both ContentResolver and BookDao, and reads
 * the rows back. One test inserts a book and queries it by item id, one reads a book and saves it
 * again to check its toc survives, and one deletes by an id URI and checks only that row goes. No
 * backend is needed; each test inserts the rows it checks.
 */
package com.taobao.reader.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BookDao;
import unnamed.BookInfo;
import unnamed.BookmarkTable;
import unnamed.BooksContract;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    @Test
    public void bookInsertedThroughResolverIsQueriedBack() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("name", "A Tale");
        values.put("author", "Someone");
        values.put("item_id", "1001");
        values.put("user_id", "u1");

        // insert returns the URI of the new row; a null URI would mean the provider did not accept
        // the values.
        Uri uri = resolver.insert(BooksContract.BOOKS_URI, values);
        assertNotNull(uri);

        // The projection order, name then author, is what the cursor indexes 0 and 1 below rely
        // on.
        Cursor cursor = resolver.query(BooksContract.BOOKS_URI, new String[] { "name", "author" },
                "item_id = ?", new String[] { "1001" }, null);
        assertNotNull(cursor);
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals("A Tale", cursor.getString(0));
            assertEquals("Someone", cursor.getString(1));
            // A count of one shows the item_id filter matched only the row this test inserted.
            assertEquals(1, cursor.getCount());
        } finally {
            cursor.close();
        }
    }

    /** A book read back from the table and saved again keeps its stored toc. */
    @Test
    public void bookSavedAgainKeepsItsToc() {
        BookInfo book = new BookInfo();
        book.setName("Paged Tale");
        book.setItemId("2001");
        book.setUserId("u1");
        book.setChargeType(2);
        book.setToc("[{\"title\":\"One\"}]");
        // insertBook returns the row id, which is used both to read the book back and to select
        // its toc_string below.
        long id = BookDao.insertBook(RuntimeEnvironment.getApplication(), book);
        // The book saved here is the one read back from the table, so if queryBookById left the
        // toc out, the update would overwrite the stored toc and the assertion would fail.
        BookDao.updateBook(RuntimeEnvironment.getApplication(), BookDao.queryBookById(RuntimeEnvironment.getApplication(), id));

        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(BooksContract.BOOKS_URI,
                new String[] { "toc_string" }, "_id = ?", new String[] { String.valueOf(id) }, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("[{\"title\":\"One\"}]", cursor.getString(0));
        }
    }

    /** A uri with an id deletes that row alone. */
    @Test
    public void deleteByIdUriDeletesThatRowAlone() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("user_id", "u1");
        // The same values are inserted twice, giving two rows; only the first row's id is kept.
        Uri first = resolver.insert(BookmarkTable.CONTENT_URI, values);
        resolver.insert(BookmarkTable.CONTENT_URI, values);

        // Builds the id URI from the provider's bookmark path and the last segment of the first
        // insert's URI; exactly one row must be deleted.
        assertEquals(1, resolver.delete(Uri.parse("content://com.taobao.reader/bookmark/" + first.getLastPathSegment()), null, null));
        try (Cursor left = resolver.query(BookmarkTable.CONTENT_URI, null, null, null, null)) {
            // One row is left, the one from the second insert.
            assertEquals(1, left.getCount());
        }
    }
}
