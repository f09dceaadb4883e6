/*
 * Stand-in for the vendor's old API layer (android.taobao.datalogic.ListBaseAdapter): the adapter a
 * ListDataLogic tells when its items change.
 */
package android.taobao.datalogic;

import android.widget.BaseAdapter;

public abstract class ListBaseAdapter extends BaseAdapter {
}
