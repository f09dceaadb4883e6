/*
 * Mall tab that loads "/client/good.php" under the server URL on creation without the time check,
 * supplies "/client/good.html" as path suffix and turns URL tracking off.
 */
package com.taobao.reader.ui.mall.fragment;

import android.os.Bundle;

public class GoodFragment extends BaseMallWebFragment {

    @Override
    protected String getPathSuffix() {
        return "/client/good.html";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPage(false);
    }

    @Override
    protected String getLabel() {
        return "/client/good.php";
    }

    @Override
    protected boolean shouldTrackUrl() {
        return false;
    }

}
