package unnamed;

import android.net.Uri;

public abstract interface ChapterUris extends BaseContract
{
  /**
   * History path under the same provider authority as historyExtUri.
   */
  public static final Uri historyUri = Uri.parse("content://com.taobao.reader/history");
}
