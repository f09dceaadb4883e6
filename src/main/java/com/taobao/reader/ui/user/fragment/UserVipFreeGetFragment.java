/*
 * Shows the free VIP list web page, loading its path under the configured web server URL when the
 * fragment is created.
 */
package com.taobao.reader.ui.user.fragment;

import android.os.Bundle;

public class UserVipFreeGetFragment extends UserVipWebFragment {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadInitialUrl();
    }

    @Override
    protected String getPathSuffix() {
        return "/client/pay-list.php";
    }

}
