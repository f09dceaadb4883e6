// Stand-in for the Umeng app-recommendation (ad) SDK's list manager (com.umeng.newxp.view). No ad
// service stands behind it, so the recommended-app list it fills stays empty.
package com.umeng.newxp.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class e {

    private final Context context;

    public e(Context context, com.umeng.newxp.c.a_2 dataService) {
        this.context = context;
    }

    /** Prepares the manager; there is nothing to fetch. */
    public void a() {
    }

    /** Sets the list style; the list has no rows to style. */
    public void a(h style) {
    }

    /** Binds the list inside its container; with no service the list has no rows. */
    public void a(ViewGroup container, ListView listView) {
        if (listView != null) {
            listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1));
        }
    }
}
