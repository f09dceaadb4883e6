/*
 * Gives page script a login check and a login trigger, and listens to the app's login manager. The
 * constructor registers a listener that opens the login screen when login is required and
 * LoginHelper.checkLogin reports false. On login success, the same check decides whether the new
 * user is handed to startBussiness. destroy must be called to unregister that listener and drop
 * the activity.
 */
package com.taobao.reader.ui.mall.manager;

import android.app.Activity;
import android.content.Intent;

import com.taobao.common.util.ActivityNavigator;
import com.taobao.reader.model.User;
import com.taobao.reader.app.AppContext;
import com.taobao.reader.user.UserManager;
import com.taobao.reader.util.LoginHelper;
import com.taobao.reader.login.LoginInfo;
import com.taobao.reader.login.activity.LoginActivity;
import com.taobao.reader.login.manager.LoginManager;

/**
 * 处理js的登录接口
 * 
 */
public class WebBrowserJsLogin {

	private Activity mActivity;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	public WebBrowserJsLogin(Activity activity) {
		mActivity = activity;

		// 初始化监听器对象
		UserManager usermanager = AppContext.getInstance().getUserManager();
		if (usermanager != null) {
			LoginManager loginManager = usermanager.getLoginManager();
			// Registration is skipped when no user manager exists at construction time.
			loginManager.addListener(mOnLoginListener);
		}
	}

	/**
	 * Although it is declared after the constructor, this field initializer runs before the
	 * constructor body, so the listener is already set when the constructor registers it.
	 */
	private final LoginManager.LoginListener mOnLoginListener = new LoginManager.LoginListener() {

		@Override
		public void onLogout() {
		}

		@Override
		public void onLoginSuccess() {
			// Both callbacks act only when LoginHelper.checkLogin returns false for the stored
			// activity.
			if (!LoginHelper.checkLogin(mActivity)) {
				User newUser = AppContext.getInstance().getCurrentUser();
				startBussiness(newUser);
			}
		}

		@Override
		public void onLoginRequired(LoginInfo info) {
			if (!LoginHelper.checkLogin(mActivity)) {
				Intent intent = new Intent();
				intent.setClass(mActivity, LoginActivity.class);
				intent.putExtra("param_backto_activity", true);
				ActivityNavigator.startActivity(mActivity, null, intent);
			}
		}

		@Override
		public void onLoginCancel() {
		}

	};

	private void startBussiness(User user) {
	}

	/**
	 * 销毁接口
	 */
	public void destroy() {

		UserManager userManager = AppContext.getInstance().getUserManager();
		if (userManager != null) {
			LoginManager loginManager = userManager.getLoginManager();
			loginManager.removeListener(mOnLoginListener);
		}
		mActivity = null;
	}

	/**
	 * 判断用户是否登录
	 * 
	 * @return boolean
	 */
	public boolean isLogin() {
		UserManager usermanager = AppContext.getInstance().getUserManager();
		if (usermanager != null) {
			return usermanager.isLogin();
		} else {
			return false;
		}
	}

	/**
	 * 执行JS所需要的登录
	 */
	public void doLogin() {
		LoginHelper.login(mActivity, true);
	}

}
