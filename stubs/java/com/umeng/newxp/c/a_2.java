// Stand-in for the Umeng app-recommendation (ad) SDK's data service (com.umeng.newxp.c): it keeps
// the app key. No ad service stands behind it, so the options set on it change nothing.
package com.umeng.newxp.c;

public class a_2 {

    /** The app key. */
    public String j;

    public void a(boolean autoFill) {
    }

    public void a(int pageCount) {
    }
}
