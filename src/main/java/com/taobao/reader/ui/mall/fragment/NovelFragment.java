/*
 * Mall tab that loads "/client/origin.php" under the server URL on creation, supplies
 * "/client/origin.html" as path suffix and turns URL tracking off.
 */
package com.taobao.reader.ui.mall.fragment;

import android.os.Bundle;

import unnamed.EnvironmentConfig;
import unnamed.ReadEvent;

public class NovelFragment extends BaseMallWebFragment {
    @Override
    protected String getPathSuffix() {
        return "/client/origin.html";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPage(false);
    }

    @Override
    protected String getLabel() {
        return "/client/origin.php";
    }

    @Override
    protected void onLogin(ReadEvent event) {
        loadUrl(EnvironmentConfig.getInstance().getWebServerUrl() + getLabel());
    }

    @Override
    protected void onLogout(ReadEvent event) {
        loadUrl(EnvironmentConfig.getInstance().getWebServerUrl() + getLabel());
    }



    @Override
    protected boolean shouldTrackUrl() {
        return false;
    }
}
