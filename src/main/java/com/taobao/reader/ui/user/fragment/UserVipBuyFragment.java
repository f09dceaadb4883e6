/*
 * Shows the VIP purchase web page, loading the pay-entry path as soon as the fragment is created.
 * After a successful VIP purchase event it reloads the page.
 */
package com.taobao.reader.ui.user.fragment;

import android.os.Bundle;

import unnamed.ReadEvent;

public class UserVipBuyFragment extends UserVipWebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadInitialUrl();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void onBuyVipSuccess(ReadEvent event) {
        // Reloading rebuilds the URL through appendParams, so the new VIP state and any stored
        // extra info reach the page.
        reload();
    }

    @Override
    protected String getPathSuffix() {
        // loadInitialUrl appends this path and query to the configured web server URL.
        return "/client/pay-entry.php?entry=buy";
    }

}
