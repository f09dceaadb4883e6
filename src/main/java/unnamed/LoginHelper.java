/*
 * Lets a screen run an action that needs a logged-in account. requireLogin calls the listener's
 * onLoggedIn at once when the current user is logged in, has status 2 and is not expired. When the
 * user is logged in otherwise, it queues the listener and starts one autoLogin, registering itself
 * with the LoginManager. When the user is not logged in, it opens the login screen. The
 * LoginManager callbacks below fan the outcome out to the queued listeners as status codes, and
 * all but onLoginSuccess clear the queue and unregister.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.login.activity.LoginActivity;

import java.util.ArrayList;

/**
 * 登陆辅助的工具类
 */
public class LoginHelper implements LoginManager.LoginListener {
    private LoginManager loginManager;
    private ArrayList<LoginListener> listeners;

    private Activity activity;
    /**
     * True from starting autoLogin until a complete, failed or canceled callback; it keeps a
     * second requireLogin from starting another login.
     */
    private boolean loginPending;
    /**
     * Set by onLoginSuccess while the login is still pending, so listeners that join late can be
     * told of the success at once.
     */
    private boolean loginSucceeded;

    public boolean isLoggedIn() {
        UserManager um = ReaderRuntime.getInstance().getUserManager();
        // Returns false when the runtime has no user manager.
        return um == null ? false : um.isAccountReady();
    }

    public void requireLogin(LoginListener listener) {
        UserManager um = ReaderRuntime.getInstance().getUserManager();
        // Nothing happens, and no listener is called, when the user manager, account manager or
        // current user is missing.
        if (um != null) {
            loginManager = um.getAccountManager();
            if (loginManager != null) {
                UserDO user = loginManager.getCurrentUser();
                if (user != null) {
                    if (loginManager.isLoggedIn()) {
                        if (2 == user.getStatus() && !LoginManager.isUserExpired(user)) {
                            if (listener != null) {
                                listener.onLoggedIn();
                            }
                        } else {
                            if (listener != null) {
                                if (listeners == null) {
                                    listeners = new ArrayList<LoginListener>();
                                }
                                listeners.add(listener);
                            }
                            // A listener joining a login already in flight is only queued, and
                            // gets status 1 right away if that login has already succeeded.
                            if (loginPending) {
                                if (loginSucceeded && listener != null) {
                                    listener.onLoginStatus(1);
                                }
                            } else {
                                loginPending = true;
                                loginSucceeded = false;
                                loginManager.addListener(this);
                                loginManager.autoLogin();
                            }
                        }
                    } else {
                        // Without a login the listener is not queued and receives no callback
                        // here. The login screen opens unless a login is pending or reset has
                        // cleared the activity.
                        if (!loginPending && activity != null) {
                            Intent intent = new Intent();
                            intent.setClass(activity, LoginActivity.class);
                            intent.putExtra("param_backto_activity", true);
                            if (listener != null && listener.getLoginTitle() > 0) {
                                intent.putExtra("login_title", listener.getLoginTitle());
                            }
                            activity.startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    public void reset() {
        // removeListener is needed only while pending, because requireLogin registers this helper
        // only when it starts autoLogin.
        if (loginPending && loginManager != null) {
            loginManager.removeListener(this);
        }
        loginManager = null;
        listeners = null;
        activity = null;
        loginPending = false;
        loginSucceeded = false;
    }

    public LoginHelper(Activity context) {
        activity = context;
    }

    public abstract static class LoginListener {
        /**
         * 登陆过程的状态回调
         *
         * @param status 登陆状态：1 成功，2 结束，3 失败，4 取消
         */
        protected void onLoginStatus(int status) {
        }

        /**
         * 用户已经登陆时直接回调
         */
        protected abstract void onLoggedIn();

        /**
         * 登录界面标题的资源id，大于0时传给登录界面
         */
        protected int getLoginTitle() {
            return 0;
        }

        /**
         * 是否需要在登陆失败后自动显示登陆界面
         */
        protected boolean isAutoShowLogin() {
            return true;
        }
    }

    @Override
    public void onLoginSuccess() {
        loginSucceeded = true;
        if (listeners != null) {
            @SuppressWarnings("unchecked")
            ArrayList<LoginListener> ls = (ArrayList<LoginListener>)listeners.clone();
            for (int i = 0, sz = ls.size(); i < sz; ++i) {
                LoginListener listener = ls.get(i);
                if (listener != null) {
                    listener.onLoginStatus(1);
                }
            }
        }
    }

    @Override
    public void onLoginComplete() {
        loginPending = false;
        loginSucceeded = false;
        if (loginManager != null) {
            loginManager.removeListener(this);
        }
        if (listeners != null) {
            @SuppressWarnings("unchecked")
            ArrayList<LoginListener> ls = (ArrayList<LoginListener>)listeners.clone();
            // The list is dropped before dispatch, so a listener that calls requireLogin from its
            // callback starts a new queue and a new login.
            listeners = null;
            for (int i = 0, sz = ls.size(); i < sz; ++i) {
                LoginListener listener = ls.get(i);
                if (listener != null) {
                    listener.onLoginStatus(2);
                }
            }
        }
    }

    @Override
    public void onLoginFailed(LoginInfo info) {
        boolean isAutoShowUserLogin = false;
        // isAutoShowLogin is read before the list is dropped; one listener returning true is
        // enough to open the login screen afterwards.
        ArrayList<LoginListener> ls = null;
        if (listeners != null) {
            @SuppressWarnings("unchecked")
            ArrayList<LoginListener> cloneArr = (ArrayList<LoginListener>)listeners
                    .clone();
            ls = cloneArr;
            for (int i = 0, sz = ls.size(); i < sz; ++i) {
                LoginListener listener = ls.get(i);
                if (listener != null && listener.isAutoShowLogin()) {
                    isAutoShowUserLogin = true;
                    break;
                }
            }
        }
        loginPending = false;
        loginSucceeded = false;
        if (loginManager != null) {
            loginManager.removeListener(this);
        }
        if (listeners != null) {
            listeners = null;
            for (int i = 0, sz = ls.size(); i < sz; ++i) {
                LoginListener listener = ls.get(i);
                if (listener != null) {
                    listener.onLoginStatus(3);
                }
            }
        }
        // 登陆异常后要弹出登陆框
        if (isAutoShowUserLogin && activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, LoginActivity.class);
            intent.putExtra("param_backto_activity", true);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onLoginCanceled() {
        // Canceling ends the pending login the same way completion does, but the queued listeners
        // get status 4.
        loginPending = false;
        loginSucceeded = false;
        if (loginManager != null) {
            loginManager.removeListener(this);
        }

        if (listeners != null) {
            @SuppressWarnings("unchecked")
            ArrayList<LoginListener> ls = (ArrayList<LoginListener>)listeners.clone();
            listeners = null;
            for (int i = 0, sz = ls.size(); i < sz; ++i) {
                LoginListener listener = ls.get(i);
                if (listener != null) {
                    listener.onLoginStatus(4);
                }
            }
        }
    }
}
