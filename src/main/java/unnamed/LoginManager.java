/*
 * Manages the reader app's account session: it picks a local user record, signs in through single
 * sign-on, a saved token or username and password over Mtop, saves the result through UserDao and
 * reports the outcome to listeners. init must run first; on its own thread it loads the current
 * user, sets up the SSO helper on API level 10 and later, then calls autoLogin. AutoLoginTask and
 * LoginTask do the blocking network work and post message codes to the Handler, which runs the
 * notify methods and EventBus posts on its looper thread. handleLoginInfo is the shared step where
 * any successful login becomes currentUser with status 2 and is saved. cancelTasks clears the
 * tracked tasks, and each task calls it from onFinish.
 */
package unnamed;

import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taobao.reader.R;
import com.taobao.reader.ReaderAbstractApplication;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.login.activity.LoginActivity;
import com.taobao.statistic.TBS;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import cyvolor.com.taobao.client.sys.autoLogin.ComTaobaoClientSysAutoLoginRequest;
import cyvolor.com.taobao.client.sys.autoLogin.ComTaobaoClientSysAutoLoginResponse;
import cyvolor.com.taobao.client.sys.autoLogin.ComTaobaoClientSysAutoLoginResponseData;
import cyvolor.com.taobao.client.sys.getAppToken.ComTaobaoClientSysGetAppTokenRequest;
import cyvolor.com.taobao.client.sys.getAppToken.ComTaobaoClientSysGetAppTokenResponse;
import cyvolor.com.taobao.client.sys.getAppToken.ComTaobaoClientSysGetAppTokenResponseData;
import cyvolor.com.taobao.client.sys.login.ComTaobaoClientSysLoginRequest;
import cyvolor.com.taobao.client.sys.login.ComTaobaoClientSysLoginResponse;
import cyvolor.com.taobao.client.sys.login.ComTaobaoClientSysLoginResponseData;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.util.MtopConvert;

/**
 * 登录管理类
 */
public class LoginManager {

    /**
     * Internal result codes returned by the task helpers. They are separate from the handler's
     * message codes, although RESULT_SUCCESS shares the value 1 with the handler's first case.
     */
    private final int RESULT_FAILED = -1;   //失败
    private final int RESULT_TIMEOUT = -2;  //超时
    private final int RESULT_SUCCESS = 1;   //成功
    private final int RESULT_TOKEN_EMPTY = -3;  //Token为空
    private final int RESULT_CANCELED = -4;  //已取消
    /**
     * At most one auto-login task is tracked here. autoLogin does nothing while it is non-null,
     * and the task's onFinish clears it through cancelTasks.
     */
    private AutoLoginTask autoLoginTask;
    private LoginTask loginTask;
    /**
     * Set to null by release; the handler's failure branch checks it before use.
     */
    private Context context;
    /**
     * The user record the manager acts for. The visitor always has user id "1". loadCurrentUser,
     * handleLoginInfo, onLoginUserSucceeded and logout replace it or change its status.
     */
    private UserDO currentUser;
    /**
     * Set to true only in init, on API level 10 and later. SSO exceptions or Errors in the tasks
     * or in logout switch it off, and nothing in this class turns it on again.
     */
    private boolean ssoEnabled = false;
    private SsoLoginHelper ssoHelper;
    private RetryCounter retryCounter;
    /**
     * Source of the "app_setting_auto_sso_type" setting (default 1). Any other value makes both
     * tasks and logout skip SSO even when ssoEnabled is true.
     */
    private final SharedPreferences prefs;

    /**
     * Guarded by synchronizing on the list itself. release sets it to null, after which adding,
     * removing and notifying all return without doing anything.
     */
    private ArrayList<LoginListener> listeners = new ArrayList<LoginListener>();

    /**
     * 构造函数
     *
     * @param context Android上下文
     */
    public LoginManager(final Context context) {
        this.context = context;
        this.prefs = PreferenceUtils.getPreferences(this.context);
    }

    /**
     * 初始化
     */
    public void init() {

        // Loading the user touches the database and the SSO helper setup may block, so the whole
        // sequence runs on a new thread. autoLogin must come after loadCurrentUser because it
        // decides from currentUser.
        Thread loadUserThread = new Thread(new Runnable() {

            @Override
            public void run() {
                loadCurrentUser();
                // On older devices SSO stays off, so every login takes the token or password path.
                if (Build.VERSION.SDK_INT >= 10) {
                    ssoHelper = new SsoLoginHelper(new SsoLoginClient(ReaderAbstractApplication.sContext),
                            ReaderAbstractApplication.sContext);
                    ssoEnabled = true;
                }
                autoLogin();
            }
        });
        loadUserThread.start();
    }

    /**
     * 增加登录监听
     *
     * @param listener 监听器
     */
    public void addListener(LoginListener listener) {
        if (listener == null || listeners == null) {
            return;
        }
        // Listeners are compared by identity (==), not equals. Adding the same instance twice
        // keeps a single entry.
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                LoginListener item = listeners.get(i);
                if (item == listener) {
                    return;
                }
            }
            listeners.add(listener);
        }
    }

    /**
     * 移除登录监听
     *
     * @param listener 监听器
     */
    public void removeListener(LoginListener listener) {
        if (listener == null || listeners == null) {
            return;
        }
        synchronized (listeners) {
            // Only the first identical entry is removed. That entry is also the only one, because
            // addListener refuses duplicates.
            for (int i = 0; i < listeners.size(); i++) {
                LoginListener item = listeners.get(i);
                if (item == listener) {
                    listeners.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * 是否支持SSO登录
     *
     * @return 是否支持
     */
    public boolean isSsoEnabled() {
        return ssoEnabled;
    }

    /**
     * 登录
     *
     * @param activity      活动
     * @param loginListener 登录监听器
     */
    public void login(Activity activity, LoginListener loginListener) {
        // Zero means no custom title: only a positive resource id is passed to the login screen.
        login(activity, loginListener, 0);
    }

    /**
     * 登录
     *
     * @param activity      活动
     * @param loginListener 登录监听器
     * @param resId         资源ID
     */
    public void login(Activity activity, LoginListener loginListener, int resId) {
        // Reads the user from ReaderRuntime rather than this manager's field. A null there is
        // replaced by a fresh UserDO so the checks below have an object to read.
        UserDO currentUser = ReaderRuntime.getInstance().getCurrentUser();
        if (currentUser == null) {
            currentUser = new UserDO();
        }
        // A non-visitor who has status 2 and logged in less than an hour ago is answered at once
        // with onLoginComplete. Any other non-visitor gets an auto-login whose outcome reaches the
        // listener through the handler. Only the visitor id "1" opens the login screen.
        if (!"1".equals(currentUser.getUserId())) {
            if (2 == currentUser.getStatus() && !isUserExpired(currentUser)) {// 已经登入
                if (loginListener != null) {
                    loginListener.onLoginComplete();
                }
            } else {
                UserManager userManager = ReaderRuntime.getInstance().getUserManager();
                if (userManager != null) {
                    // The listener stays registered after the result arrives; nothing in this
                    // class removes it afterwards.
                    addListener(loginListener);
                    // If an auto-login task is already tracked, autoLogin returns at once and the
                    // listener simply receives that task's result.
                    autoLogin();
                }
            }
        } else {
            // 需要登录
            if (activity != null) {
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                intent.putExtra("param_backto_activity", true);
                if (resId > 0) {
                    intent.putExtra("login_title", resId);
                }
                activity.startActivity(intent);
            } else {
                // Without an activity there is nowhere to show the login screen, so this caller is
                // told the login was cancelled.
                if (loginListener != null) {
                    loginListener.onLoginCanceled();
                }
            }
        }
    }

    /**
     * Each notify method reads the size and clones the list under the same lock, so the copy and
     * the loop bound agree. The callbacks run on the copy while the lock is held, so a listener
     * that adds or removes listeners changes only the original list.
     */
    private void notifyLoginSuccess() {
        if (listeners != null) {
            synchronized (listeners) {
                int size = listeners.size();
                ArrayList<LoginListener> onLoginListeners = (ArrayList<LoginListener>) listeners.clone();
                for (int i = 0; i < size; i++) {
                    LoginListener item = onLoginListeners.get(i);
                    if (item != null) {
                        item.onLoginSuccess();
                    }
                }
            }
        }
    }

    /**
     * Before telling listeners, registers the saved user's session, ecode and user id with the
     * shared Mtop instance so later requests carry them. Any missing value is sent as "0".
     */
    private void notifyLoginComplete() {
        UserManager userManager = ReaderRuntime.getInstance().getUserManager();
        if (userManager != null) {
            UserDO user = userManager.getUser();
            if (userManager != null) {

                // user comes from UserManager, not from currentUser, so the session registered is
                // the one that manager holds.
                ReaderAbstractApplication.getMtopInstance().registerSessionInfo((user.getSession() == null ? "0" : user.getSession()),
                        (user.getEcode() == null ? "0" : user.getEcode()),
                        (user.getUserId() == null ? "0" : user.getUserId()));
            }
        }

        if (listeners != null) {
            synchronized (listeners) {
                int size = listeners.size();
                ArrayList<LoginListener> onLoginListeners = (ArrayList<LoginListener>) listeners.clone();
                for (int i = 0; i < size; i++) {
                    LoginListener item = onLoginListeners.get(i);
                    if (item != null) {
                        item.onLoginComplete();
                    }
                }
            }
        }
    }

    /**
     * loginInfo is passed unchanged to every listener; it may carry only an error text, as built
     * by the tasks.
     */
    private void notifyLoginFailed(LoginInfo loginInfo) {
        if (listeners != null) {
            synchronized (listeners) {
                int size = listeners.size();
                ArrayList<LoginListener> onLoginListeners = (ArrayList<LoginListener>) listeners.clone();
                for (int i = 0; i < size; i++) {
                    LoginListener item = onLoginListeners.get(i);
                    if (item != null) {
                        item.onLoginFailed(loginInfo);
                    }
                }
            }
        }
    }

    /**
     * Called through message 4 and also directly from LoginTask's last cancel check, in which case
     * listeners run on the task's thread.
     */
    private void notifyLoginCanceled() {
        if (listeners != null) {
            synchronized (listeners) {
                int size = listeners.size();
                ArrayList<LoginListener> onLoginListeners = (ArrayList<LoginListener>) listeners.clone();
                for (int i = 0; i < size; i++) {
                    LoginListener item = onLoginListeners.get(i);
                    if (item != null) {
                        item.onLoginCanceled();
                    }
                }
            }
        }
    }

    /**
     * The Handler binds to the looper of the thread that constructs LoginManager, so listener
     * callbacks posted through it run there. The message codes are: 1 success, 2 completed login,
     * 3 failure carrying a LoginInfo in obj, 4 cancel.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Within this class success is posted as code 2, which runs onLoginComplete; code 1 is
            // the only path to onLoginSuccess.
            switch (msg.what) {
                case RESULT_SUCCESS:
                    notifyLoginSuccess();
                    break;
                case 2: // 登录成功
                    notifyLoginComplete();
                    // After listeners are told, the user manager rechecks VIP status for the
                    // account just logged in.
                    if (ReaderRuntime.getInstance().getUserManager() != null) {
                        ReaderRuntime.getInstance().getUserManager().checkVipStatus();
                    }
                    break;
                case 3: // 登录失败
                    LogUtil2.v("Login", "message received on login failed ");
                    LoginInfo loginInfo = (LoginInfo) msg.obj;
                    if (context != null && loginInfo != null) {
                        // Every failure sends error id 300, except when the error text equals the
                        // token-error string resource (case ignored). Then that user's stored
                        // credentials are cleared, the current user is reloaded and the id becomes
                        // 200. A LoginInfo without error text compares unequal, so it gets 300.
                        int errorID = 300;
                        String errorInfo = loginInfo.getErrorInfo();
                        String pwdError = context.getString(R.string.autologin_token_err);
                        if (pwdError != null && pwdError.equalsIgnoreCase(errorInfo)) {
                            // 密码令牌错误
                            removeUser(loginInfo.getUserId());
                            loadCurrentUser();
                            errorID = 200;
                        }
                        LogUtil2.v("Login", "send event bus msg login failed");
                        // The event goes out before listeners hear onLoginFailed.
                        ReadEvent event = new ReadEvent("event_type_on_login_fail");
                        event.putInt("param_error_id", errorID);
                        EventBus.getDefault().post(event);
                        notifyLoginFailed(loginInfo);
                    } else {
                        // A failure without a LoginInfo, or one arriving after release nulled the
                        // context, reaches neither the event bus nor any listener.
                        LogUtil2.v("Login", "message break because logininfo is null ");
                    }
                    break;
                case 4: // 登录取消
                    notifyLoginCanceled();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reloads from the database when there is no user yet or when isValidUser() returns true, then
     * returns the field. It is synchronized on this manager together with loadCurrentUser and
     * cancelTasks.
     */
    public synchronized UserDO getCurrentUser() {
        if (currentUser == null || currentUser.isValidUser()) {
            loadCurrentUser();
        }
        return currentUser;
    }

    /** 登录回调 */
    public interface LoginListener {

        /** 登录成功 */
        public void onLoginSuccess();

        /**
         * 登录失败
         *
         * @param loginInfo
         *            登录失败的登录信息
         */
        public void onLoginFailed(LoginInfo loginInfo);

        /** 登录结束 */
        public void onLoginComplete();

        /** 登录取消 */
        public void onLoginCanceled();
    }

    /** 释放资源 */
    public void release() {
        // Cancels both tracked tasks and drops the listeners. Handler messages that still arrive
        // find listeners null, and the failure branch also finds context null, so they reach no
        // listener.
        this.context = null;
        if (autoLoginTask != null) {
            autoLoginTask.cancelTask();
            autoLoginTask = null;
        }

        if (loginTask != null) {
            loginTask.cancelTask();
            loginTask = null;
        }
        if (listeners != null) {
            synchronized (listeners) {
                listeners.clear();
                listeners = null;
            }
        }
        if (this.retryCounter != null) {
            // retryCounter is only reset when it has been set.
            this.retryCounter.reset();
        }
    }

    /** 取消任务 */
    public synchronized void cancelTasks() {
        // Each task's onFinish calls this while it is still the tracked task. Finishing either
        // tracked task therefore also cancels and forgets the other one.
        if (autoLoginTask != null) {
            autoLoginTask.cancelTask();
            autoLoginTask = null;
        }
        if (loginTask != null) {
            loginTask.cancelTask();
            loginTask = null;
        }
    }

    /** 加载当前用户信息 */
    private synchronized void loadCurrentUser() {

        // Order of choice: a user with status 2, then one with status 1, then the visitor row with
        // id "1", which is created and inserted if absent. Whatever is chosen is then rewritten
        // with status 1 and the current time. A stored status-2 user therefore ends up as status
        // 1, so right after a load autoLogin always starts a task rather than answering at once.
        currentUser = UserDao.getUserByStatus(this.context,
                2);
        if (currentUser == null) {
            // 准备登录中
            currentUser = UserDao.getUserByStatus(this.context,
                    1);
        }
        if (currentUser == null) {
            // 默认的游客
            currentUser = UserDao.getUserById(this.context, "1");
            if (currentUser == null) {
                // createVisitor inserts the row with status 0. The status and login time set here,
                // and again below, are then written with updateUser.
                currentUser = createVisitor();
                currentUser.setStatus(1);
                long currentTime = System.currentTimeMillis();
                currentUser.setLoginTime(currentTime);
                UserDao.updateUser(this.context, currentUser);
            }
        }
        if (null != currentUser) {
            currentUser.setStatus(1);
            long currentTime = System.currentTimeMillis();
            currentUser.setLoginTime(currentTime);
            UserDao.updateUser(this.context, currentUser);
        }

    }

    /**
     * When the incoming token is non-empty and equals the current user's token, the current record
     * is refreshed in place. Otherwise the current user is stored with status 0, and the account
     * with the incoming user id is loaded or created, filled in and made current. Either way the
     * chosen user ends with status 2, the incoming token and the current time, is saved, and an
     * event_type_on_login event is posted.
     */
    public void handleLoginInfo(LoginInfo loginInfo) {

        if (loginInfo != null) {
            String userID = loginInfo.getUserId();
            String userNick = loginInfo.getNickname();
            String sid = loginInfo.getSessionId();
            String token = loginInfo.getToken();
            String ecode = loginInfo.getErrorCode();
            boolean setPwdArea = loginInfo.isAutoCheck();
            String password = loginInfo.getPassword();
            // 更新信息
            if (currentUser != null && !StringUtils2.isEmpty(token) && token.equals(currentUser.getToken())) {
                // The session is copied even when empty. The other fields keep their old values
                // when the incoming one is empty.
                currentUser.setSession(sid);
                if (!StringUtils2.isEmpty(userNick)) {
                    currentUser.setNickname(userNick);
                }
                if (!StringUtils2.isEmpty(userID)) {
                    currentUser.setUserId(userID);
                }
                if (!StringUtils2.isEmpty(ecode)) {
                    currentUser.setEcode(ecode);
                }
                // With auto-check off, this branch leaves the stored password as it was; the
                // second branch clears it instead.
                if (setPwdArea) {
                    if (!TextUtils.isEmpty(password)) {
                        currentUser.setSavePassward(true);
                        // Only the result of buildSignedKey is stored, not the password as given.
                        currentUser.setPassword(ReaderUtils.buildSignedKey(password));
                    } else {
                        currentUser.setPassword("");
                        currentUser.setSavePassward(false);
                    }
                }
                currentUser.setStatus(2);
                currentUser.setToken(token);
                long curTime = System.currentTimeMillis();
                currentUser.setLoginTime(curTime);
                saveUser(currentUser);
                onUserSaved(currentUser);
            } else {// 登录用户与当前用户不匹配
                // 登入别的账号
                if (currentUser != null) {
                    currentUser.setStatus(0);
                    saveUser(currentUser);

                }
                // When no local record exists for userID, a fresh UserDO is filled from the
                // incoming values.
                UserDO newLoginUser = UserDao.getUserById(this.context, userID);
                if (newLoginUser == null) {// 若本地没有记录,创建一条用户信息
                    newLoginUser = new UserDO();
                }
                if (!StringUtils2.isEmpty(sid)) {
                    newLoginUser.setSession(sid);
                }
                if (!StringUtils2.isEmpty(userNick)) {
                    newLoginUser.setNickname(userNick);
                }
                if (!StringUtils2.isEmpty(userID)) {
                    newLoginUser.setUserId(userID);
                }
                if (!StringUtils2.isEmpty(ecode)) {
                    newLoginUser.setEcode(ecode);
                }
                if (setPwdArea) {
                    if (!TextUtils.isEmpty(password)) {
                        newLoginUser.setSavePassward(true);
                        newLoginUser.setPassword(ReaderUtils.buildSignedKey(password));
                    } else {
                        newLoginUser.setPassword("");
                        newLoginUser.setSavePassward(false);
                    }
                } else {
                    newLoginUser.setPassword("");
                    newLoginUser.setSavePassward(false);
                }
                newLoginUser.setStatus(2);
                newLoginUser.setToken(token);
                long curTime = System.currentTimeMillis();
                newLoginUser.setLoginTime(curTime);
                // Only this branch copies cookies from the login info.
                newLoginUser.setCookies(loginInfo.getCookie());
                if (currentUser != null) {
                    // Leaving the visitor account also starts a background order pull. The field
                    // is assigned again just below for every case.
                    if ("1".equals(currentUser.getUserId())) {
                        currentUser = newLoginUser;

                        // 刷新订单
                        OrderHelper.pullOrdersInBackground();
                    }
                }
                currentUser = newLoginUser;
                saveUser(newLoginUser);
                onUserSaved(newLoginUser);
            }
            // This event is posted whichever branch ran. The statistics SDK then receives the user
            // id in its nick call.
            ReadEvent event = new ReadEvent("event_type_on_login");
            EventBus.getDefault().post(event);
            // 更新帐号信息到淘宝统计SDK
            TBS.updateUserNick(userID);
        }
    }

    /**
     * Cancels any tracked login task first, then applies the externally supplied session directly,
     * with no network request. Auto-check false leaves a matching user's password alone and clears
     * it for a different account.
     */
    public void loginWithExternalCall(UserSession externalCallDO) {
        if (externalCallDO != null) {
            cancelTasks();
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setSessionId(externalCallDO.getSid());
            loginInfo.setToken(externalCallDO.getToken());
            loginInfo.setUserId(externalCallDO.getUserId());
            loginInfo.setNickname(externalCallDO.getUserNick());
            loginInfo.setAutoCheck(false);
            handleLoginInfo(loginInfo);
        }
    }

    /** 用户保存成功 */
    private void onUserSaved(UserDO user) {

    }

    /**
     * Unlike handleLoginInfo, the succeeded user is stored with status 1, not 2. The previous
     * current user is set to status 0 only when there is none or its user id differs.
     */
    public void onLoginUserSucceeded(UserDO succUser) {
        // 老的设置登出
        if (currentUser == null || !currentUser.getUserId().equals(succUser.getUserId())) {
            if (currentUser != null) {
                currentUser.setStatus(0);
                saveUser(currentUser);
            }
        }
        succUser.setLoginTime(System.currentTimeMillis());
        succUser.setStatus(1);
        currentUser = succUser;
        saveUser(succUser);
        onUserSaved(succUser);
        // 发布事件
        ReadEvent event = new ReadEvent("event_type_on_login");
        EventBus.getDefault().post(event);
    }

    /**
     * 创建游客
     *
     * @return 用户信息
     */
    public UserDO createVisitor() {
        // Inserts a new visitor row on every call. loadCurrentUser calls it only when no row with
        // id "1" was found.
        UserDO user = new UserDO();
        user.setUserId("1");// 游客的userid都是1
        user.setNickname("游客");
        user.setStatus(0);
        UserDao.insertUser(this.context, user);
        return user;
    }

    /**
     * True for any non-visitor current user, whatever its status or login time. login()
     * additionally requires status 2 and an unexpired login before answering at once.
     */
    public boolean isLoggedIn() {
        return currentUser != null && !"1".equals(currentUser.getUserId());
    }

    /**
     * 自动登录状态
     */
    public enum AutoLoginStatus {
        NEED_AUTO_LOGIN, NO_NETWORK, NO_USER, IS_VISITOR, IS_LOGIN_SUCCESSED
    }

    /**
     * 自动登录任务
     */
    class AutoLoginTask extends BaseTask {
        /**
         * Holds the nickname, token and user id for the attempt. When started from loginWithToken
         * it also holds the password and auto-check flag that tryTokenLogin carries into the saved
         * user.
         */
        private final LoginInfo loginInfo;

        public AutoLoginTask(LoginInfo loginInfo) {
            this.loginInfo = loginInfo;
        }

        @Override
        protected void doWork() {
            LogUtil2.v("Login", "login auto run ");
            // ret starts as RESULT_SUCCESS. A visitor with SSO not in use skips both attempts and
            // is reported as a completed login (message 2) without any request.
            int ret = RESULT_SUCCESS;
            LoginInfo retLoginInfo = new LoginInfo();
            String token = loginInfo.getToken();

            String nick = loginInfo.getNickname();
            String userId = loginInfo.getUserId();
            try {
                // Without a network, ret becomes RESULT_TIMEOUT and the finally block reports a
                // network error with code "-2".
                if (AndroidUtil.isNetworkAvailable(context)) {
                    int needSSO = 1;
                    if (prefs != null) {
                        // 优先采用客户端设置的SSO登录方式
                        needSSO = prefs.getInt("app_setting_auto_sso_type", 1);
                    }
                    // SSO is tried only when the device supports it, SSO has not been switched off
                    // and the setting is 1. Otherwise a non-visitor falls back to token login.
                    if (ssoEnabled && needSSO == 1) {
                        ret = trySsoLogin(token, nick, retLoginInfo);

                    } else {
                        if (!"1".equals(userId)) {// 游客不使用token登录
                            ret = tryTokenLogin(token, nick, retLoginInfo);
                        }
                    }
                } else {
                    ret = RESULT_TIMEOUT;
                }
            } catch (Exception e) {
                LogUtil2.v("Login", "login exception ... ");
                e.printStackTrace();
                // Any exception that escapes the attempts is reported through the generic failure
                // branch below.
                ret = RESULT_FAILED;
            } finally {

                // RESULT_SUCCESS and RESULT_TIMEOUT get their own handling here, and
                // RESULT_CANCELED sends nothing more. RESULT_FAILED and RESULT_TOKEN_EMPTY both
                // send message 3 with whatever retLoginInfo holds.
                if (ret == RESULT_SUCCESS) {
                    LogUtil2.v("Login", "login success ");
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = retLoginInfo;
                    // The handler does not read obj for code 2; the session was already saved by
                    // handleLoginInfo inside the attempt.
                    handler.sendMessage(msg);
                } else if (ret == RESULT_TIMEOUT) {
                    LogUtil2.v("Login", "login time out ");
                    // 网络错误
                    Message msg = Message.obtain();
                    msg.what = 3;
                    // A fresh LoginInfo replaces whatever the attempt filled in, so listeners see
                    // only the "-2" code and the network error text. tryTokenLogin also maps every
                    // non-success API response to RESULT_TIMEOUT, so those cases are shown as
                    // network errors too.
                    retLoginInfo = new LoginInfo();
                    retLoginInfo.setErrCode("-2");
                    retLoginInfo.setErrorInfo(context.getString(R.string.networkerr));// 提示网络异常

                    msg.obj = retLoginInfo;
                    handler.sendMessage(msg);
                } else if (ret != RESULT_CANCELED) {
                    // 其他错误
                    LogUtil2.v("Login", "login failed other reason ");
                    // For RESULT_TOKEN_EMPTY, retLoginInfo carries no error text, so the handler
                    // sends error id 300.
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj = retLoginInfo;
                    handler.sendMessage(msg);
                }

            }
        }

        @Override
        protected void onFinish() {
            super.onFinish();
            // Only the task stored in autoLoginTask clears the fields. Tasks started by
            // loginWithToken are never stored, so when they finish the fields are left alone.
            if (LoginManager.this.autoLoginTask == this) {
                LoginManager.this.cancelTasks();
            }
        }

        /**
         * Asks the SSO helper for an existing session. Token login is used instead when the result
         * lacks a user id or sid, on SsoException or AuthenticatorException, and on an IOException
         * whose message is 非法的ssoToken. Those exceptions also switch SSO off. Certificate, API and
         * other exceptions fail without a fallback, and an Error also switches SSO off.
         */
        private int trySsoLogin(String token, String nick, LoginInfo retLoginInfo) {
            int ret = RESULT_SUCCESS;
            try {

                LoginResult re = (LoginResult) ssoHelper.getResult();
                if (re != null && re.userId != null && re.sid != null) {
                    // An unsuccessful SSO result copies its error code and detail into
                    // retLoginInfo, which the failure message then carries.
                    if (!re.getSuccess()) {
                        retLoginInfo.setErrCode(re.errorCode);
                        retLoginInfo.setErrorInfo(re.errorDetail);
                        ret = RESULT_FAILED;
                    } else { // 登录成功
                        ret = RESULT_SUCCESS;
                        retLoginInfo.setNickname(re.nick);
                        retLoginInfo.setSessionId(re.sid);
                        retLoginInfo.setErrorCode(re.ecode);
                        retLoginInfo.setUserId(re.userId);
                        retLoginInfo.setTopSession(re.topSession);
                        retLoginInfo.setCookie(re.loginCookies);
                        // The null token also sends handleLoginInfo down its other-account branch,
                        // which looks the user up by re.userId.
                        retLoginInfo.setToken(null);// 传null的话就不会处理token
                        retLoginInfo.setPassword("");
                        retLoginInfo.setAutoCheck(false);// 不存密码
                        // The session is saved here on the task's thread; the finally block in
                        // doWork then posts message 2.
                        handleLoginInfo(retLoginInfo);
                    }
                } else {
                    LogUtil2.i("LoginManager", "TaoSsoLoginResult is null");
                    // sso服务异常，备用方案。 自动登录。
                    ret = tryTokenLogin(token, nick, retLoginInfo);
                }
            } catch (SsoAuth.SsoException e) {

                ssoEnabled = false;

                ret = tryTokenLogin(token, nick, retLoginInfo);
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                ssoEnabled = false;

                ret = tryTokenLogin(token, nick, retLoginInfo);
                e.printStackTrace();
            } catch (CertificateException e) {
                ret = RESULT_FAILED;
                e.printStackTrace();
            } catch (IOException e) {
                ret = RESULT_FAILED;
                // 非法的ssoToken
                if (e.getMessage() != null && e.getMessage().equals("非法的ssoToken")) {
                    ssoEnabled = false;
                    ret = tryTokenLogin(token, nick, retLoginInfo);
                }
                e.printStackTrace();
            } catch (ApiException e) {
                ret = RESULT_FAILED;
                e.printStackTrace();
            } catch (Exception e) {
                ret = RESULT_FAILED;

                e.printStackTrace();
            } catch (Error e) {
                ssoEnabled = false;
                ret = RESULT_FAILED;
                e.printStackTrace();
            }
            return ret;
        }

        /**
         * An empty token returns RESULT_TOKEN_EMPTY without a request. Otherwise a blocking
         * auto-login call is made. If the task was cancelled meanwhile, message 4 is posted here,
         * and RESULT_CANCELED keeps doWork from posting anything more.
         */
        private int tryTokenLogin(String token, String nick, LoginInfo retLoginInfo) {
            int ret = RESULT_SUCCESS;
            if (StringUtils2.isEmpty(token)) {
                ret = RESULT_TOKEN_EMPTY;
            } else {
                ComTaobaoClientSysAutoLoginRequest request = new ComTaobaoClientSysAutoLoginRequest();
                request.token = token;
                long start = System.currentTimeMillis();
                MtopResponse response = ReaderAbstractApplication.getMtopInstance()
                        .build(request, null).syncRequest();
                // 取消请求，直接返回
                if (cancelled) {
                    handler.sendEmptyMessage(4);
                    return RESULT_CANCELED;
                }
                long elapsed = System.currentTimeMillis() - start;
                if (response.isApiSuccess()) {
                    BaseOutDo outputDo = MtopConvert.jsonToOutputDO(response.getBytedata(),
                            ComTaobaoClientSysAutoLoginResponse.class);
                    ComTaobaoClientSysAutoLoginResponseData data = (ComTaobaoClientSysAutoLoginResponseData) outputDo
                            .getData();
                    // A successful API response without data or without a sid counts as a failure.
                    if (data == null || StringUtils2.isEmpty(data.sid)) {
                        // 其他错误
                        ret = RESULT_FAILED;
                    } else {
                        LoginInfo serverInfo = data.toLoginInfo();
                        String serverTime = serverInfo.getLoginTime();
                        try {
                            // The server time is in seconds, so it is multiplied by 1000 to get
                            // milliseconds; for example 1,700 becomes 1,700,000. A missing or
                            // non-numeric value is ignored and the login still succeeds.
                            long temp = Long.parseLong(serverTime) * 1000;
                            ReaderAbstractApplication.updateTimeInfo(temp);
                        } catch (Exception e) {
                        }
                        ret = RESULT_SUCCESS;
                        // Token, password and auto-check flag come from the task's own input, not
                        // from the server data. handleLoginInfo therefore matches and stores the
                        // token the client already had.
                        serverInfo.setToken(loginInfo.getToken());
                        serverInfo.setPassword(loginInfo.getPassword());
                        serverInfo.setAutoCheck(loginInfo.isAutoCheck());
                        handleLoginInfo(serverInfo);
                    }
                } else {
                    // Every non-success API response is mapped to RESULT_TIMEOUT, so doWork
                    // reports it as a network error.
                    ret = RESULT_TIMEOUT;
                }

            }
            return ret;
        }
    }

    /**
     * 使用token登录
     */
    public boolean loginWithToken(String token, String nickName, boolean isAutocheck, String token_password) {
        // The task built here is not stored in autoLoginTask, so autoLogin's guard and cancelTasks
        // do not see it. The method returns true at once, before any result is known.
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setToken(token);
        loginInfo.setNickname(nickName);
        loginInfo.setAutoCheck(isAutocheck);
        loginInfo.setPassword(token_password);
        AutoLoginTask loginTask = new AutoLoginTask(loginInfo);
        loginTask.startTask();
        return true;

    }

    /**
     * 登录任务
     */
    class LoginTask extends BaseTask {

        private final LoginInfo loginInfo;

        public LoginTask(LoginInfo loginInfo) {
            this.loginInfo = loginInfo;
        }

        @Override
        protected void doWork() {
            LoginInfo result = null;
            Properties pt = new Properties();
            if (AndroidUtil.isNetworkAvailable(context)) {
                LogUtil2.i("LoginActivity", "network is ok");
                ComTaobaoClientSysGetAppTokenResponseData apptoken = null;
                ReaderAbstractApplication.getServerTimeString();
                LogUtil2.i("LoginActivity", "getapptoken begin");

                // 取消请求，直接返回
                if (cancelled) {
                    // A cancel before any request only tracks the event and returns. The later
                    // cancel checks also report the cancel.
                    pt.put("loginMessage", "task canceled");
                    TBS.Ext.trackEventProperties("24018", pt);
                    return;
                }

                ComTaobaoClientSysGetAppTokenRequest appKeyRequest = new ComTaobaoClientSysGetAppTokenRequest();
                appKeyRequest.key = loginInfo.getNickname();
                MtopResponse appTokenResponse = Mtop.instance(context).build(appKeyRequest, null).syncRequest();
                // 取消请求，直接返回
                if (cancelled) {
                    pt.put("loginMessage", "task canceled");
                    TBS.Ext.trackEventProperties("24018", pt);
                    handler.sendEmptyMessage(4);
                    return;
                }

                LogUtil2.i("LoginActivity", "getapptoken end");
                if (appTokenResponse.isApiSuccess()) {
                    ComTaobaoClientSysGetAppTokenResponse outputDo = (ComTaobaoClientSysGetAppTokenResponse) MtopConvert
                            .jsonToOutputDO(appTokenResponse.getBytedata(),
                                    ComTaobaoClientSysGetAppTokenResponse.class);

                    apptoken = outputDo.getData();
                    // An API success without a token or public key is only tracked, and the method
                    // returns without any handler message.
                    if (apptoken == null || apptoken.token == null || apptoken.pubKey == null) {
                        // 其他错误
                        pt.put("loginMessage", "getAppToken sucess,but token is null or pubKey is null");
                        TBS.Ext.trackEventProperties("24018", pt);
                        return;
                    }

                }else if(appTokenResponse.isSessionInvalid()){
                    // This branch and the two below only record why the call failed. The apptoken
                    // == null check after them posts message 3 with the server's return message.
                    pt.put("loginMessage", "isSessionInvalid");
                    TBS.Ext.trackEventProperties("24018", pt);;
                } else if (appTokenResponse.isSystemError() || appTokenResponse.isNetworkError() || appTokenResponse.isExpiredRequest() ||
                        appTokenResponse.is41XResult() || appTokenResponse.isApiLockedResult() || appTokenResponse.isMtopSdkError()) {

                    StringBuffer sb = new StringBuffer();
                    sb.append("isSystemError:").append(appTokenResponse.isSystemError())
                            .append("|isNetworkError:").append(appTokenResponse.isNetworkError())
                            .append("|isExpiredRequest:").append(appTokenResponse.isExpiredRequest())
                            .append("|is41XResult:").append(appTokenResponse.is41XResult())
                            .append("|isApiLockedResult:").append(appTokenResponse.isApiLockedResult())
                            .append("|isMtopSdkError:").append(appTokenResponse.isMtopSdkError());
                    pt.put("loginMessage", sb.toString());
                    TBS.Ext.trackEventProperties("24018", pt);;
                } else {
                    pt.put("loginMessage", "other error");
                    TBS.Ext.trackEventProperties("24018", pt);;
                }
                if (apptoken == null) {
                    LoginInfo failInfo = new LoginInfo();
                    failInfo.setErrorInfo(appTokenResponse.getRetMsg());
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj = failInfo;
                    handler.sendMessage(msg);
                    return;
                }
                // A fresh Properties keeps the app-token step's message out of the login step's
                // tracking.
                pt = new Properties();

                ReaderAbstractApplication.getServerTimeString();

                ComTaobaoClientSysLoginRequest loginRequest = new ComTaobaoClientSysLoginRequest();
                loginRequest.checkCode = loginInfo.getCheckCode();
                loginRequest.username = loginInfo.getNickname();
                loginRequest.token = apptoken.token;
                loginRequest.checkCodeId = loginInfo.getCheckCodeId();
                // Requests an SSO token, which is later handed to the SSO helper after a
                // successful login.
                loginRequest.needSSOToken = true;
                // 用返回的公钥对请求中password字段进行加密
                try {
                    // PasswordCipher keeps the public key in a static field, so it must be set
                    // before encrypt runs. If encryption throws, the failure is tracked and the
                    // login request is still sent.
                    PasswordCipher.publicKey = PasswordCipher.buildPublicKey(apptoken.pubKey);
                    loginRequest.password = new String(PasswordCipher.encrypt(loginInfo.getPassword()));
                } catch (Exception e2) {
                    e2.printStackTrace();
                    pt.put("loginMessage", "encrypt password exception:" + e2.getMessage());
                    TBS.Ext.trackEventProperties("24018", pt);

                }
                long requestMillis = 0;
                LogUtil2.i("LoginActivity", "login begin");
                requestMillis = System.currentTimeMillis();
                MtopResponse loginResponse = Mtop.instance(context).build(loginRequest, null).syncRequest();
                // 取消请求，直接返回
                if (cancelled) {
                    pt.put("loginMessage", "task canceled");
                    TBS.Ext.trackEventProperties("24018", pt);
                    notifyLoginCanceled();
                    return;
                }

                requestMillis = (System.currentTimeMillis() - requestMillis);

                // The body is parsed before success is checked, so a failed login can still reuse
                // any data the server returned. When there is none, an empty LoginInfo carries the
                // error.
                BaseOutDo outputDo = MtopConvert.jsonToOutputDO(loginResponse.getBytedata(),
                        ComTaobaoClientSysLoginResponse.class);
                ComTaobaoClientSysLoginResponseData data = (ComTaobaoClientSysLoginResponseData) outputDo.getData();
                if (data != null) {
                    result = data.toLoginInfo();
                }

                if (loginResponse.isApiSuccess()) { // 判断是否成功

                    pt.put("loginMessage", "success");
                    TBS.Ext.trackEventProperties("24017", pt);
                    // 保存用户
                    result.setAutoCheck(loginInfo.isAutoCheck());
                    result.setPassword(loginInfo.getPassword());
                    // handleLoginInfo saves the user before message 2 is posted, so listeners see
                    // the stored account.
                    handleLoginInfo(result);
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = result;
                    handler.sendMessage(msg);

                    // 如果有SSO需要处理
                    int needSSO = 1;
                    if (prefs != null) {
                        // 优先采用客户端设置的SSO登录方式
                        needSSO = prefs.getInt("app_setting_auto_sso_type", 1);
                    }
                    // SSO registration happens after the success message. Any exception or Error
                    // only switches SSO off; the login stays successful.
                    if (ssoEnabled && needSSO == 1) {
                        try {
                            ssoHelper.login(result.getSsoToken(), result.getNickname());
                        } catch (SsoAuth.SsoException e) {
                            ssoEnabled = false;
                            e.printStackTrace();
                        } catch (AuthenticatorException e) {
                            ssoEnabled = false;
                            e.printStackTrace();
                        } catch (Exception e) {
                            ssoEnabled = false;
                            e.printStackTrace();
                        } catch (Error e) {
                            ssoEnabled = false;
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (result == null) {
                        result = new LoginInfo();
                    }

                    // Error text mapping: an expired request gives "https_cert_expired", a network
                    // error gives "API_RESULT_NETWORK_ERROR", and anything else passes the
                    // server's return message through.
                    if (loginResponse.isExpiredRequest()) { // 判断是否请求过期
                        pt.put("loginMessage", "loginResponse.isExpiredRequest");
                        result.setErrorInfo("https_cert_expired");
                    } else if (loginResponse.isNetworkError()) {
                        pt.put("loginMessage", "network error");
                        result.setErrorInfo("API_RESULT_NETWORK_ERROR");
                    } else {
                        pt.put("loginMessage", loginResponse.getRetMsg());
                        result.setErrorInfo(loginResponse.getRetMsg());
                    }
                    TBS.Ext.trackEventProperties("24018", pt);
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
                LogUtil2.i("LoginManager", "login end " + requestMillis);
            } else {
                // Without a network no request is made; listeners get "API_RESULT_NETWORK_ERROR"
                // through message 3.
                pt.put("loginMessage", "network error.");
                TBS.Ext.trackEventProperties("24018", pt);
                Message msg = Message.obtain();
                msg.what = 3;
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setErrorInfo("API_RESULT_NETWORK_ERROR");
                msg.obj = loginInfo;
                handler.sendMessage(msg);
            }

        }

        @Override
        protected void onFinish() {
            super.onFinish();
            // Same pattern as AutoLoginTask: only the tracked task clears both task fields when it
            // finishes.
            if (LoginManager.this.loginTask == this) {
                LoginManager.this.cancelTasks();
            }
        }
    }

    /**
     * Variant with a check-code id and code. Like the other password login, it replaces loginTask
     * without cancelling a task that is already stored there.
     */
    public void login(String userName, String password, Context context, String checkId, String checkCode, Boolean autoCheck) {
        LoginInfo mLoginInfo = new LoginInfo();
        mLoginInfo.setNickname(userName);
        mLoginInfo.setPassword(password);
        mLoginInfo.setCheckCode(checkCode);
        mLoginInfo.setCheckCodeId(checkId);
        mLoginInfo.setAutoCheck(autoCheck);
        startLoginTask(context, mLoginInfo);

    }

    /**
     * The context argument is not used; the task reads the manager's own context.
     */
    private void startLoginTask(Context context, LoginInfo mLoginInfo) {
        loginTask = new LoginTask(mLoginInfo);
        loginTask.startTask();
    }

    public void login(Context context, String userName, String password, Boolean autoCheck) {
        LoginInfo mLoginInfo = new LoginInfo();
        mLoginInfo.setNickname(userName);
        mLoginInfo.setPassword(password);
        mLoginInfo.setAutoCheck(autoCheck);
        startLoginTask(context, mLoginInfo);
    }

    /**
     * Clears the stored credentials of the given user id; the handler reloads the current user
     * right after.
     */
    private void removeUser(String userId) {
        UserDao.clearUserCredentials(this.context, userId);
    }

    /**
     * 判断自动登录的几种情况
     */
    private AutoLoginStatus getAutoLoginStatus() {
        // Any non-null, non-visitor user is NEED_AUTO_LOGIN. Nothing here checks the network or
        // the login state; autoLogin and the task do that.
        AutoLoginStatus status = AutoLoginStatus.NEED_AUTO_LOGIN;
        if (currentUser == null) {// 空用户
            status = AutoLoginStatus.NO_USER;
        } else {
            if ("1".equals(currentUser.getUserId())) {// 游客
                status = AutoLoginStatus.IS_VISITOR;
            }
        }
        return status;
    }

    /**
     * Runs only when no auto-login task is tracked. Visitors and other users are treated alike: a
     * status-2 user logged in within the hour gets message 2 at once, and anyone else gets a task
     * built from the stored nickname, token and user id. With no current user nothing is reported
     * at all.
     */
    public void autoLogin() {
        if (autoLoginTask == null) {
            AutoLoginStatus status = getAutoLoginStatus();
            switch (status) {
				case IS_VISITOR:
				case NEED_AUTO_LOGIN:
					if (2 == currentUser.getStatus()
							&& !isUserExpired(currentUser)) {
						// 没有过期，只需要回调
						handler.sendEmptyMessage(2);
					} else {
						// 其他情况都还是要进这里
						LoginInfo loginInfo = new LoginInfo();
						loginInfo.setNickname(currentUser.getNickname());
						loginInfo.setToken(currentUser.getToken());
						loginInfo.setUserId(currentUser.getUserId());
						autoLoginTask = new AutoLoginTask(loginInfo);
						autoLoginTask.startTask();
					}
					break;
				default:
					break;
			}
        }

    }

    /** 登录时间超过一小时即视为过期 */
    public static boolean isUserExpired(UserDO currentUser) {
        // A null user counts as expired. Example: a login 59 minutes ago gives 3,540,000 ms, which
        // is below 3,600,000, so not expired; at exactly 60 minutes the >= makes it expired.
        return currentUser==null || ((System.currentTimeMillis() - currentUser.getLoginTime()) >= 3600000L);
    }

    /** 退出登录 */
    public void logout() {
        // Stores the user with status 0. When SSO is in use, it then logs that nickname out of SSO
        // on a separate thread because the call blocks. loadCurrentUser then picks a new current
        // user, which is the visitor when no other status-1 or status-2 record exists.
        if (currentUser != null) {
            currentUser.setStatus(0);
            UserDao.updateUser(this.context, currentUser);

            int needSSO = 1;
            if (prefs != null) {
                // 优先采用客户端设置的SSO登录方式
                needSSO = prefs.getInt("app_setting_auto_sso_type", 1);
            }
            if (ssoEnabled && needSSO == 1) {
                // A final copy is captured because loadCurrentUser replaces currentUser before the
                // thread runs.
                final UserDO loggedOutUser = currentUser;
                new Thread(new Runnable() {// 阻塞的方法，放入子线程处理

                    @Override
                    public void run() {
                        try {
                            if (ssoHelper != null && loggedOutUser != null) {
                                ssoHelper.logout(loggedOutUser.getNickname());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            ssoEnabled = false;
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
        loadCurrentUser();
        // 清除帐号
        TBS.updateUserNick("");


    }

    /** 最近登录的用户，最多10个 */
    public List<UserDO> getRecentUsers() {
        // Returns the first ten users from getOtherUsers in the order given. It returns an empty
        // list when there are none or when reading throws, so it never returns null.
        List<UserDO> userList = new ArrayList<UserDO>();
        try {
            List<UserDO> users = UserDao.getOtherUsers(context);
            if (users != null && users.size() > 0) {
                for (int i = 0; i < 10; i++) {
                    if (i < users.size()) {
                        userList.add(users.get(i));
                    }
                }
            } else {
                userList = new ArrayList<UserDO>();
            }
        } catch (Exception e) {
            userList = new ArrayList<UserDO>();
        }
        return userList;
    }

    /**
     * 保存用户
     *
     * @param myUserDO
     */
    private void saveUser(UserDO myUserDO) {
        // 记录用户信息
        if (myUserDO != null) {
            // Inserts when no row exists for this user id, otherwise updates, so saving the same
            // user twice keeps one row.
            if (!UserDao.userExists(context, myUserDO.getUserId())) {// 若本地没有记录,插一条用户信息
                UserDao.insertUser(context, myUserDO);
            } else {
                UserDao.updateUser(context, myUserDO);
            }
        }
    }

}
