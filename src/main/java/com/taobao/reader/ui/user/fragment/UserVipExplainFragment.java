/*
 * Shows the VIP introduction web page, loading its path under the configured web server URL on
 * creation.
 */
package com.taobao.reader.ui.user.fragment;

import android.os.Bundle;

public class UserVipExplainFragment extends UserVipWebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadInitialUrl();
    }

    @Override
    protected String getPathSuffix() {
        return "/client/vip-intro.php";
    }

}
