/*
 * Content URI for bookmark rows, plus the standard id columns.
 */
package unnamed;

import android.net.Uri;

public interface BookmarkTable extends ContentColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.taobao.reader/bookmark");
}
