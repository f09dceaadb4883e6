/*
 * An action bar action whose performAction finishes the activity given to the constructor,
 * whatever view was clicked. The constructors differ only in what they pass to AbstractAction: 0,
 * an int value, or a root view with a checkTime flag.
 */
package com.taobao.reader.widget.actionbar;

import android.app.Activity;
import android.view.View;

public class BackAction extends ActionBar.AbstractAction {
    protected final Activity mActivity;

    private String toWhere;

    public BackAction(Activity activity) {
        super(0);
        mActivity = activity;
    }

    public BackAction(Activity activity, String toWhere) {
        super(0);
        mActivity = activity;
        this.toWhere = toWhere;
    }
    
    public BackAction(Activity activity, View rootView, boolean checkTime) {
        super(rootView, checkTime);
        mActivity = activity;
    }

    public BackAction(Activity activity, int view) {
        super(view);
        mActivity = activity;
    }

    @Override
    public void performAction(View view) {
        mActivity.finish();
    }
}
