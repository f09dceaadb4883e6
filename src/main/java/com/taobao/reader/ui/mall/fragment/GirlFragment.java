/*
 * Mall tab that loads "/client/girl.php" under the server URL on creation without the time check,
 * supplies "/client/girl.html" as path suffix and turns URL tracking off.
 */
package com.taobao.reader.ui.mall.fragment;

import android.os.Bundle;

public class GirlFragment extends BaseMallWebFragment {

    @Override
    protected String getPathSuffix() {
        return "/client/girl.html";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPage(false);
    }

    @Override
    protected String getLabel() {
        return "/client/girl.php";
    }



    @Override
    protected boolean shouldTrackUrl() {
        return false;
    }

}
