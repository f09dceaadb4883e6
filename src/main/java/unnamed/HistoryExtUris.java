/*
 * Holds the content URI for HistoryExt rows served by the provider.
 */
package unnamed;

import android.net.Uri;

public abstract interface HistoryExtUris extends ContentColumns
{
  public static final Uri historyExtUri = Uri.parse("content://com.taobao.reader/historyext");
}
