/*
 * Declares the booknote content URI under the com.taobao.reader authority.
 */
package unnamed;

import android.net.Uri;

public interface BookNoteContract extends ContentColumns{
	
	static final Uri CONTENT_URI = Uri.parse("content://com.taobao.reader/booknote");
}
