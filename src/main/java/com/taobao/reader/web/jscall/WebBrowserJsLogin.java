/*
 * Bridges page JavaScript to the app's login flow: a page can ask whether an account is ready and
 * can start a login. doLogin registers a listener on the account manager and then checks the login
 * state. When login completes or fails while the held activity is not paused, the listener either
 * hands the user to startBussiness, which has an empty body, or opens the login screen. destroy
 * unregisters that listener and drops the activity reference.
 */
package com.taobao.reader.web.jscall;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.login.activity.LoginActivity;

import unnamed.AndroidUtil;
import unnamed.LoginInfo;
import unnamed.LoginManager;
import unnamed.ReaderRuntime;
import unnamed.ReaderUtils;
import unnamed.UserManager;

/**
 * 和js 交互的接口
 */
public class WebBrowserJsLogin {

    /**
     * Set to null by destroy, after which the listener and doLogin no longer have an activity to
     * work with.
     */
    private Activity mActivity;

    private final LoginManager.LoginListener mOnLoginListener = new LoginManager.LoginListener() {

        @Override
        public void onLoginSuccess() {
        }

        @Override
        public void onLoginComplete() {
            if (!ReaderUtils.isActivityPaused(mActivity)) {
                UserDO user = ReaderRuntime.getInstance().getCurrentUser();
                startBussiness(user);
            }
        }

        @Override
        public void onLoginFailed(LoginInfo info) {
            // A failed login reopens the login screen with param_backto_activity set to true.
            if (!ReaderUtils.isActivityPaused(mActivity)) {
                Intent intent = new Intent();
                intent.setClass(mActivity, LoginActivity.class);
                intent.putExtra("param_backto_activity", true);
                AndroidUtil.startActivity(mActivity, null, intent, false);
            }
        }

        @Override
        public void onLoginCanceled() {
        }
    };

    public WebBrowserJsLogin(Activity activity) {
        mActivity = activity;
    }

    private void startBussiness(UserDO user) {

    }

    public void destroy() {
        UserManager usermanager = ReaderRuntime.getInstance().getUserManager();
        if (usermanager != null) {
            LoginManager loginmanager = usermanager.getAccountManager();
            // Undoes the addListener in doLogin, so the account manager stops calling back into
            // this object.
            loginmanager.removeListener(mOnLoginListener);
        }
        mActivity = null;
    }

    @JavascriptInterface
    public boolean isLogin() {
        UserManager usermanager = ReaderRuntime.getInstance().getUserManager();
        // With no user manager, the page is told the user is not logged in.
        return usermanager != null ? usermanager.isAccountReady() : false;
    }

    @JavascriptInterface
    public void doLogin() {
        UserManager usermanager = ReaderRuntime.getInstance().getUserManager();
        if (usermanager != null) {
            LoginManager loginmanager = usermanager.getAccountManager();
            // The listener is registered before checkLoginState runs, so login callbacks that
            // follow from that check reach this object.
            loginmanager.addListener(mOnLoginListener);
        }

        ReaderUtils.checkLoginState(mActivity, true);
    }

}
