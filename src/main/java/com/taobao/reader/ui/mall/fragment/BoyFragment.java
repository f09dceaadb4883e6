/*
 * Mall tab that loads "/client/boy.php" under the server URL on creation without the time check,
 * supplies "/client/boy.html" as path suffix and turns URL tracking off.
 */
package com.taobao.reader.ui.mall.fragment;

import android.os.Bundle;

public class BoyFragment extends BaseMallWebFragment {

    @Override
    protected String getPathSuffix() {
        return "/client/boy.html";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPage(false);
    }

    @Override
    protected String getLabel() {
        return "/client/boy.php";
    }

    @Override
    protected boolean shouldTrackUrl() {
        return false;
    }

}
