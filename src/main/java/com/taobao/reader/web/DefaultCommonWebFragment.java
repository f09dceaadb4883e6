/*
 * Reloads the page whenever the parent's subscriber reports a book purchase, login, logout or VIP
 * purchase, by overriding each of the four empty hooks with reload().
 */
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
        reload();
    }

    @Override
    protected void onLogin(ReadEvent event) {
        reload();
    }

    @Override
    protected void onLogout(ReadEvent event) {
        reload();
    }

    @Override
    protected void onBuyVipSuccess(ReadEvent event) {
        // 刷新页面
        reload();
    }
}
