// Stand-in for the Umeng app-recommendation (ad) SDK's list style (com.umeng.newxp.view): a
// builder that keeps the options set on it.
package com.umeng.newxp.view;

public class h {

    private boolean showProgress;

    private int verticalSpacing;

    public h a(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public h c(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        return this;
    }
}
