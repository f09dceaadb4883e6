/*
 * Shared base for the table interfaces, inheriting _ID and _COUNT from BaseColumns.
 */
package unnamed;

import android.provider.BaseColumns;

public interface ContentColumns extends BaseColumns {
}
