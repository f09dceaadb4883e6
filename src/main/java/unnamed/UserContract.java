/*
 * Declares the user-table content URI that UserDao queries and updates.
 */
package unnamed;

import android.net.Uri;

public interface UserContract extends ContentColumns {
    public static final Uri contentUri = Uri.parse("content://com.taobao.reader/user");
}
