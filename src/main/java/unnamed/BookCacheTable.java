/*
 * Content URI and standard id columns for the cache rows that BookCacheDao uses.
 */
package unnamed;

import android.net.Uri;

public interface BookCacheTable extends ContentColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.taobao.reader/bookcache");
}
