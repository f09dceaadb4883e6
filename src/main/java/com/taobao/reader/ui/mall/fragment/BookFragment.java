/*
 * Mall tab that loads "/client/book.php" under the server URL on creation without the time check,
 * supplies "/client/book.html" as path suffix and turns URL tracking off.
 */
package com.taobao.reader.ui.mall.fragment;

import android.os.Bundle;

public class BookFragment extends BaseMallWebFragment {

    @Override
    protected String getPathSuffix() {
        return "/client/book.html";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPage(false);
    }

    @Override
    protected String getLabel() {
        return "/client/book.php";
    }

    @Override
    protected boolean shouldTrackUrl() {
        return false;
    }

}
