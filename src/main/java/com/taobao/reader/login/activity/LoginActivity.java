/*
 * A login screen where LoginController performs the login and reports back through callbacks that
 * only post messages to mHandler. The handler shows a waiting dialog after a 500 ms delay, and it
 * dismisses the dialog and removes any still-pending show message on success, failure or cancel.
 * Success closes the activity. Failure shows a toast, may ask for a check code and re-enables the
 * button. onDestroy detaches the callback and clears pending messages so no late result touches
 * the screen.
 */
package com.taobao.reader.login.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.ui.BaseActivity;

import unnamed.AndroidUtil;
import unnamed.BookDao;
import unnamed.LoginController;

public class LoginActivity extends BaseActivity {
	private final String TAG = LoginActivity.class.getName();

	private Button mButtonLogin;
	private Dialog mDialogWaiting;
	private LoginController mLoginActivityManager;
	public static final int ON_LOGIN_SUCCESS = 1000;
	public static final int ON_LOGIN_FAIL = 1001;
	public static final int SHOW_WAITING_DIALOG = 1002;
	public static final int ON_LOGIN_CANCEL = 1003;
	private final LoginController.LoginViewCallback mLoginStatusListener = new LoginController.LoginViewCallback() {
		@Override
		public void onLoginStart() {
			mHandler.sendEmptyMessageDelayed(SHOW_WAITING_DIALOG, 500);
		}

		@Override
		public void onLoginSuccess() {
			// The book cache is rebuilt here, before ON_LOGIN_SUCCESS is posted, so it runs on
			// whichever thread calls this callback.
			BookDao.clearCache();
			BookDao.loadCache(getApplicationContext());
            mHandler.sendEmptyMessage(ON_LOGIN_SUCCESS);
		}

		@Override
		public void onLoginError(int errID, String errMsg, boolean isShowVerifycode) {
			// arg1 is 1 when a verification code must be shown and 0 otherwise; obj carries the
			// error text that handleMessage reads back.
			mHandler.sendMessage(Message.obtain(mHandler, ON_LOGIN_FAIL,
			                                    isShowVerifycode ? 1 : 0, 0, errMsg));
		}

		@Override
		public void onLoginCancel() {
			mHandler.sendEmptyMessage(ON_LOGIN_CANCEL);
		}
	};
	/** 进度条关闭 */
	DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
		// Cancelling the waiting dialog re-enables the login button, drops a still-pending delayed
		// dialog message and cancels the login in progress.
		public void onCancel(DialogInterface dialog) {
			mButtonLogin.setEnabled(true);
			mHandler.removeMessages(SHOW_WAITING_DIALOG);
			if (mLoginActivityManager != null) mLoginActivityManager.cancelLogin();
		}
	};
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_activity_login);
		mLoginActivityManager = new LoginController(this);
		mLoginActivityManager.setCallback(mLoginStatusListener);
		initUI();
	}

	private void initUI() {
		mButtonLogin = (Button) findViewById(R.id.button_login);

		if (getIntent() != null) {
			// The extra holds a string resource id; a missing extra yields 0 and keeps the default
			// title.
			int loginTitleResId = getIntent().getIntExtra("login_title", 0);
			if (loginTitleResId > 0) {
				setTitle(loginTitleResId);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The callback is detached before the controller is reset so no later result reaches this
		// activity; pending dialog, failure and success messages are then removed.
		mLoginActivityManager.setCallback(null);
		mLoginActivityManager.reset();
		mLoginActivityManager = null;
		AndroidUtil.dismissDialog(mDialogWaiting);
		mDialogWaiting = null;
		mHandler.removeMessages(SHOW_WAITING_DIALOG);
		mHandler.removeMessages(ON_LOGIN_FAIL);
		mHandler.removeMessages(ON_LOGIN_SUCCESS);
		super.onDestroy();
	}

	/**
	 * Created as a field, this Handler uses the looper of the thread that constructs the activity;
	 * messages arriving while the activity is finishing are ignored.
	 */
	private final Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(isFinishing()){//Activity 正在结束时直接返回
				return;
			}
			switch (msg.what) {
				case ON_LOGIN_SUCCESS: {
					if (getCurrentFocus() != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);	
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					// A delayed SHOW_WAITING_DIALOG still in the queue would otherwise open the
					// dialog after the result has arrived.
					mHandler.removeMessages(SHOW_WAITING_DIALOG);
					AndroidUtil.dismissDialog(mDialogWaiting);
					onLoginSuccess();
				}
				break;
				case ON_LOGIN_CANCEL:{
					AndroidUtil.dismissDialog(mDialogWaiting);
				}
				break;
				case ON_LOGIN_FAIL:{
				    String errMsg = (String)msg.obj;
					int showVeriyCode = msg.arg1;
					
				    mHandler.removeMessages(SHOW_WAITING_DIALOG);
					AndroidUtil.dismissDialog(mDialogWaiting);
				    AndroidUtil.showToast(getApplicationContext(), errMsg, Toast.LENGTH_SHORT);
					// The check-code step is shown only when arg1 is positive and the controller
					// still exists.
					if (showVeriyCode > 0 && mLoginActivityManager != null) mLoginActivityManager.showCheckCode();
					EditText editText = (EditText) findViewById(R.id.edittext_password);
					String password = editText.getText().toString();
		            // The password field is cleared only when its text equals this fixed literal;
		            // any other entry is kept for a retry.
		            if("Q1!@2Dc+_)8$#D.`".equals(password)){
						editText.setText("");
					}
					mButtonLogin.setEnabled(true);
				}
				break;
				case SHOW_WAITING_DIALOG: {
					// The returned dialog is stored, so later dismissDialog calls close this one,
					// and cancelling it runs mOnCancelListener.
					mDialogWaiting = AndroidUtil.showWaitingDialog(LoginActivity.this, mDialogWaiting,
					                                               R.layout.common_dialog_show_waiting,
					                                               R.id.textview_waiting_text, R.string.login_loging,
					                                               mOnCancelListener);
				}
				break;
			}
		}
	};
	
	/**
	 * A successful login simply closes the screen.
	 */
	private void onLoginSuccess() {
		finish();
	}
	
}
