/*
 * Content URI for category rows, plus the standard id columns.
 */
package unnamed;

import android.net.Uri;

public interface BookCategoryTable extends ContentColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.taobao.reader/bookcategory");
}
