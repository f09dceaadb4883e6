package com.taobao.reader.web;

import unnamed.ReadEvent;

/**
 * 默认的公用webfragment，收到事件后刷新页面
 * 
 */
@SuppressWarnings("deprecation")
public class DefaultCommonWebFragment extends CommonWebFragment {

    @Override
    protected void onBuyBookSuccess(ReadEvent event) {
        // 刷新页面
        reloadPage();
    }

    @Override
    protected void onLogin(ReadEvent event) {
        reloadPage();
    }

    @Override
    protected void onLogout(ReadEvent event) {
        reloadPage();
    }

    @Override
    protected void onBuyVipSuccess(ReadEvent event) {
        // 刷新页面
        reloadPage();
    }
}
