// Stand-in for the Umeng app-recommendation (ad) SDK's settings (com.umeng.newxp.b). No ad
// service stands behind it.
package com.umeng.newxp.b;

public class a_2 {

    /** The SDK's debug switch. */
    public static boolean j = true;
}
