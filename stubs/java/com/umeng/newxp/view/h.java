// Stand-in for the Umeng app-recommendation (ad) SDK's list style (com.umeng.newxp.view): a
// builder of options. The stand-in's list has no rows to style, so the options change nothing.
package com.umeng.newxp.view;

public class h {

    public h a(boolean showProgress) {
        return this;
    }

    public h c(int verticalSpacing) {
        return this;
    }
}
