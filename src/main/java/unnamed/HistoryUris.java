/*
 * Holds the content URI for History rows served by the provider.
 */
package unnamed;

import android.net.Uri;

public abstract interface HistoryUris extends ContentColumns
{
  public static final Uri contentUri = Uri.parse("content://com.taobao.reader/history");
}
