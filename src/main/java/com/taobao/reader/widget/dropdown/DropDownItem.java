/*
 * Holds one drop-down menu entry: an icon resource, a description resource, the Activity class
 * that handles it and a command string.
 */
package com.taobao.reader.widget.dropdown;

import android.app.Activity;

public class DropDownItem {
    
    public int iconRes;
    public int desRes;
    /**处理activity*/
    public Class<? extends Activity> handleClass;
    public String cmd;

    public DropDownItem(int icon, int des, Class<? extends Activity> handle, String c) {
        iconRes = icon;
        desRes = des;
        handleClass = handle;
        cmd = c;
    }
}
