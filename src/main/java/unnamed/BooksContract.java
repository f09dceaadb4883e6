/*
 * Declares the books and books_page content URIs under the com.taobao.reader authority.
 */
package unnamed;

import android.net.Uri;

public interface BooksContract extends ContentColumns {

	Uri BOOKS_URI = Uri.parse("content://com.taobao.reader/books");

	static final Uri BOOKS_PAGE_URI = Uri.parse("content://com.taobao.reader/books_page");

}
