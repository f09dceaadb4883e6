// Stand-in for the Umeng app-recommendation (ad) SDK's data service (com.umeng.newxp.c): it keeps
// the app key and the options set on it. No ad service stands behind it.
package com.umeng.newxp.c;

public class a_2 {

    /** The app key. */
    public String j;

    private boolean autoFill;

    private int pageCount;

    public void a(boolean autoFill) {
        this.autoFill = autoFill;
    }

    public void a(int pageCount) {
        this.pageCount = pageCount;
    }
}
