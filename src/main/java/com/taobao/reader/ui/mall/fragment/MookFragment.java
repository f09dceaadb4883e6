/*
 * Mall tab that loads "/client/mook.php" under the server URL on creation without the time check,
 * supplies "/client/mook.html" as path suffix and turns URL tracking off.
 */
package com.taobao.reader.ui.mall.fragment;

import android.os.Bundle;

import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshBase;

public class MookFragment extends BaseMallWebFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPage(false);
    }

    @Override
    String getLabel() {
        return "/client/mook.php";
    }

    @Override
    protected boolean shouldTrackUrl() {
        return false;
    }

    @Override
    protected String getPathSuffix() {
        return "/client/mook.html";
    }

    @Override
    public PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }
}
