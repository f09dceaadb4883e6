/*
 * Sets user_tab_item as the layout id and user_tab_name as the text view id on the TabInfo,
 * whichever constructor is used.
 */
package com.taobao.reader.widget;

import android.support.v4.app.Fragment;
import android.view.View;

import com.taobao.reader.R;

public class UserVipTabInfo extends TabInfo {

    public UserVipTabInfo(int index, String tabName, Fragment fragment) {
        super(index, tabName, fragment);
        setLayoutId(R.layout.user_tab_item);
        setTextViewId(R.id.user_tab_name);
    }

    public UserVipTabInfo(int index, String tabName, View tabImageId) {
        super(index, tabName, tabImageId);
        setLayoutId(R.layout.user_tab_item);
        setTextViewId(R.id.user_tab_name);
    }


}
