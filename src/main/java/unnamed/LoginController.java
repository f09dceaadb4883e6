/*
 * Drives the login screen by binding the activity's inputs and buttons and checking the entered
 * fields on tap. It then starts either an offline check against stored users or a network login
 * through the account manager. A listener registered with that manager turns its results into
 * LoginViewCallback calls. On failure it also stores a check-code id and URL, which show the
 * check-code row and load its image. The loggingIn flag links doLogin to onLoginFailed, and reset
 * detaches the listener and the callback. A background task fills the username dropdown from
 * recent users once setupViews has run.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.login.activity.LoginActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginController {
    private final String tag = LoginActivity.class.getName();

    private final LoginActivity activity;
    private ArrayAdapter<String> userListAdapter;
    /**
     * Replaced by the nicknames of recent users when UserListTask finishes with a non-empty list.
     */
    private String[] userNames = { "aa", "bb" };
    private final LoginCredentials loginParams;
	/**
	 * Set true only when doLogin reaches the account manager. onLoginFailed ignores failures while
	 * it is false, and cancelLogin, reset and onLoginComplete clear it.
	 */
	private boolean loggingIn = false;

	/**
	 * True while the server has asked for a check code. It makes the code required on submit and
	 * selects the check-code login call. doLogin clears it along with the id and URL once they are
	 * sent, and editing the username also clears it.
	 */
	private boolean checkCodeShown = false;
	private String checkCodeId;
	private String checkCodeUrl;

	// 当前视图
	private EditText passwordInput;
	private AutoCompleteTextView usernameInput;
	private EditText verifyCodeInput;
	private Button loginButton;
	private LoginViewCallback callback;

	private View usernameRow;
	private View passwordRow;
	private View verifyRow;

	private View clearNameButton;
	private View clearPwdButton;

	/**
	 * doLogin takes the token login path only when this is non-blank and the password field holds
	 * one fixed literal.
	 */
	private String savedToken;


    /**
     * Credentials are created before setupViews because fillSavedUser and the click handler read
     * loginParams.
     */
    public LoginController(LoginActivity activity) {
        this.activity = activity;
        loginParams = new LoginCredentials();
        setupViews();
    }

    /**
     * Must run after the activity's layout is set, since most findViewById results are used
     * without a null check.
     */
    public void setupViews() {
    	clearNameButton = activity.findViewById(R.id.imagebutton_clear_name);
    	clearNameButton.setOnClickListener(clickListener);
    	clearPwdButton = activity.findViewById(R.id.imagebutton_clear_pwd);
    	clearPwdButton.setOnClickListener(clickListener);

		usernameInput= (AutoCompleteTextView) activity.findViewById(R.id.edittext_username);
		usernameInput.setOnClickListener(clickListener);
		usernameInput.setOnFocusChangeListener(focusListener);

		passwordInput = (EditText) activity.findViewById(R.id.edittext_password);
		passwordInput.setOnClickListener(clickListener);
		passwordInput.setOnFocusChangeListener(focusListener);
		passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

		verifyCodeInput = (EditText) activity.findViewById(R.id.edittext_verify_chars);
		verifyCodeInput.setOnClickListener(clickListener);
		verifyCodeInput.setOnFocusChangeListener(focusListener);

		usernameRow = activity.findViewById(R.id.relativelayout_username_row);
		// The username row starts highlighted; the click and focus listeners move the highlight
		// afterwards.
		usernameRow.setSelected(true);
		passwordRow = activity.findViewById(R.id.relativelayout_passward_row);
		verifyRow = activity.findViewById(R.id.relativelayout_verify_row);

		loginButton = (Button)activity.findViewById(R.id.button_login);
		loginButton.setOnClickListener(clickListener);
		View v = activity.findViewById(R.id.textview_register);
		v.setOnClickListener(clickListener);
		v = activity.findViewById(R.id.check_image);
		v.setOnClickListener(clickListener);

		usernameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (clearNameButton != null) {
					// The clear button is visible only while the field holds text, so emptying it
					// hides the button again.
					clearNameButton.setVisibility(StringUtils2.isEmpty(String.valueOf(s)) ? View.GONE : View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit to the username after a check code was requested hides the check-code
				// row, clears the flag and cancels the pending image download. The next submit
				// therefore uses the normal login call.
				if (checkCodeShown && null != activity) {
					RelativeLayout lin = (RelativeLayout) activity.findViewById(R.id.relativelayout_verify_row);
					// INVISIBLE rather than GONE, so the row keeps its space in the layout.
					lin.setVisibility(View.INVISIBLE);
					checkCodeShown = false;
					ImageCache imgCache = ReaderRuntime.getInstance().getDownloader();
					if (imgCache != null)
						imgCache.cancelTask("verify_code");
				}
			}
		});
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (clearPwdButton != null) {
					clearPwdButton.setVisibility(StringUtils2.isEmpty(String.valueOf(s)) ? View.GONE : View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Screens every insertion into the password field against the pattern, which is a Unicode
		// range plus a list of single code points. The pattern is compiled on each call.
		passwordInput.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String forbiddenChars = "[\\u4E00-\\u9FA5]|[\\uFF01\\uFFE5\\u3001\\uFF08\\uFF09\\u3010\\u3011\\uFF5B\\uFF5D\\uFF1A\\uFF1B\\u2018\\u201C\\u300A\\u300B\\uFF1F\\u3001\\uFF0C\\u3002]";
				Pattern pattern = Pattern.compile(forbiddenChars);
				Matcher matcher = pattern.matcher(source);
				if (matcher.find() && null != activity) {
					String tip = activity.getString(R.string.login_passward_not_standard, source);
					AndroidUtil.showToast(activity, tip, Toast.LENGTH_SHORT);
					// Returning an empty string drops the whole insertion, not only the matched
					// characters. Example: pasting three characters where one matches inserts
					// nothing and shows the toast naming all three.
					return "";
				}
				return source;
			}
		} });

        // 如果有验证码显示验证码所在的行
        showCheckCode();
        // Runs after showCheckCode, which does nothing on first construction because
        // checkCodeShown starts false; the recent-user task started below only sets the dropdown
        // adapter and leaves the field text alone.
        fillSavedUser();
		registerLoginListener();
        // Loads recent users off the main thread; loadUsers ignores the argument.
        new UserListTask().execute("");
    }

    /**
     * Dispatches on the clicked view's id. A login tap checks the user name, then the password,
     * then the check code. The first failure is tracked as event 24018 and shown as a toast, and
     * only a full pass reaches onLoginStart.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
		public void onClick(View v) {
			if (activity == null) {
				return;
			}
			final int vId = v.getId();
			if (vId == R.id.button_login) {
				TBS.Adv.trackControl(CT.Button, "login");

				// Values are trimmed before storing, so a password of only spaces counts as blank.
				loginParams.setUserName(usernameInput.getText().toString().trim());
				loginParams.setPassword(passwordInput.getText().toString().trim());
				loginParams.setCheckCode(verifyCodeInput.getText().toString().trim());

				Context ctx = activity.getApplicationContext();

				Properties pt = new Properties();
				// 点击按钮登录，如果未输入用户名时，提示用户
				if (StringUtils2.isBlank(loginParams.getUserName())) {
					pt.put("loginMessage", activity.getString(R.string.user_name_not_null));
					TBS.Ext.trackEventProperties("24018", pt);
					AndroidUtil.showToast(ctx, R.string.user_name_not_null, Toast.LENGTH_SHORT);
				} else if (StringUtils2.isBlank(loginParams.getPassword())) {
					pt.put("loginMessage", activity.getString(R.string.pwd_not_null));
					TBS.Ext.trackEventProperties("24018", pt);
					AndroidUtil.showToast(ctx, R.string.pwd_not_null, Toast.LENGTH_SHORT);
				} else if (checkCodeShown && StringUtils2.isBlank(loginParams.getCheckCode())) {
					pt.put("loginMessage", activity.getString(R.string.check_code_not_null));
					TBS.Ext.trackEventProperties("24018", pt);
					AndroidUtil.showToast(ctx, R.string.check_code_not_null, Toast.LENGTH_SHORT);
				} else {
					// 开始登录操作
					if (callback != null) {
						callback.onLoginStart();
					}
					// Without a network, the credentials are checked against locally stored users
					// instead of calling the server.
					boolean isNetworkAvailiable = AndroidUtil.isNetworkAvailable(activity);
					if (!isNetworkAvailiable) {
						loginLocal();
					} else {
						try {
							doLogin();
							// Disabled only if doLogin did not throw, including when it returned
							// early without a LoginManager. Nothing in this class enables it
							// again.
							v.setEnabled(false);
						} catch (Exception e) {
							pt.put("loginMessage", "exception:" + e.getMessage());
							TBS.Ext.trackEventProperties("24018", pt);
						}
					}
				}
			} else if (vId == R.id.textview_register) {
				TBS.Adv.trackControl(CT.Button, "register");
				int result = OperatorUtil.getOperator(activity);
				// -1 opens the registration web page. Any other value goes to SmsSender, which
				// composes an SMS only for 1, 2 or 3 and ignores other codes.
				if (result == -1) {
					// 非已知运营商，提供注册网页链接
					String gotoUrl = UrlBuilder.getRegisterUrl();
					// A null or blank registration URL makes the tap do nothing.
					if (gotoUrl == null || "".equals(gotoUrl.trim())) {
						return;
					}
					Uri uri = Uri.parse(gotoUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// ActivityNotFoundException means no app can view the URL, so a centered long
					// toast is shown instead.
					try {
						activity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast toast = Toast.makeText(activity,
								R.string.uc_user_login_registe_error, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} else {
					// 已知运营商，弹出短信应用编辑
					SmsSender.sendRegisterSms(activity, result);
				}
			} else if (vId == R.id.check_image) {
				TBS.Adv.trackControl(CT.Button, "changecheckcode");
				reloadCheckCode();
			} else if (vId == R.id.edittext_username) {
				// These branches mirror the focus listener, so a click also leaves exactly one row
				// highlighted.
				if (usernameRow != null) {
					usernameRow.setSelected(true);
				}
				if (passwordRow != null) {
					passwordRow.setSelected(false);
				}
				if (verifyRow != null) {
					verifyRow.setSelected(false);
				}
			} else if (vId == R.id.edittext_password) {
				if (usernameRow != null) {
					usernameRow.setSelected(false);
				}
				if (passwordRow != null) {
					passwordRow.setSelected(true);
				}
				if (verifyRow != null) {
					verifyRow.setSelected(false);
				}
			} else if (vId == R.id.edittext_verify_chars) {
				if (usernameRow != null) {
					usernameRow.setSelected(false);
				}
				if (passwordRow != null) {
					passwordRow.setSelected(false);
				}
				if (verifyRow != null) {
					verifyRow.setSelected(true);
				}
			} else if (vId == R.id.imagebutton_clear_name) {
				TBS.Adv.trackControl(CT.Button, "clearusername");
				if (usernameInput != null) {
					// Setting null empties the field, which fires the TextWatcher; that hides the
					// clear button and, for the username, also drops any check-code request.
					usernameInput.setText(null);
				}
			} else if (vId == R.id.imagebutton_clear_pwd) {
				TBS.Adv.trackControl(CT.Button, "clearpwd");
				if (passwordInput != null) {
					passwordInput.setText(null);
				}
			}
        }
    };

	/**
	 * 输入框焦点变化事件
	 */
	private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			final int vId = v.getId();
			// Each row is selected only when its own field gains focus, so a focus loss clears
			// that row until another field reports a gain.
			usernameRow.setSelected(vId == R.id.edittext_username && hasFocus);
			passwordRow.setSelected(vId == R.id.edittext_password && hasFocus);
			verifyRow.setSelected(vId == R.id.edittext_verify_chars && hasFocus);
		}
	};

	/** 本地登录 */
	private void loginLocal() {
		// Looks the user up by name and by a signed key built from the password. A match counts as
		// a successful login and is tracked as event 24017. No match reports the network error
		// text through onLoginError, with no check code, and is tracked as event 24018.
		String userName = loginParams.getUserName();
		String pwd = loginParams.getPassword();

		Properties pt = new Properties();
		// 验证用户帐号信息
		UserDO user = UserDao.getUserByLogin(activity, userName,
				ReaderUtils.buildSignedKey(pwd));

		if (user != null) {
			// 使用登录成功后的操作
			UserManager userManager = ReaderRuntime.getInstance().getUserManager();
			if (userManager != null) {
				LoginManager loginManager = userManager.getAccountManager();
				// Hands the stored user to the account manager as a successful login, the same as
				// a server result would.
				loginManager.onLoginUserSucceeded(user);
			}
			if (callback != null) {
				callback.onLoginSuccess();
			}
			pt.put("loginMessage", "success");
			TBS.Ext.trackEventProperties("24017", pt);
		} else {
			if (callback != null) {
				callback.onLoginError(0, activity.getString(R.string.networkerr), false);
			}
			pt.put("loginMessage", activity.getString(R.string.networkerr));
			TBS.Ext.trackEventProperties("24018", pt);
		}
	}

    /**
     * 显示验证码， 如果已记录验证码，就显示
     */
    public void showCheckCode() {
        // Does nothing until onLoginFailed has stored an id and URL. It then shows the check-code
        // row and loads the image under task id verify_code. reset, reloadCheckCode and the
        // username watcher use the same id.
        if (checkCodeShown) {
            RelativeLayout passwordRowLayout = (RelativeLayout)activity.findViewById(R.id.relativelayout_passward_row);
            RelativeLayout verifyRowLayout = (RelativeLayout)activity.findViewById(R.id.relativelayout_verify_row);
            verifyRowLayout.setVisibility(View.VISIBLE);
            String url = checkCodeUrl;
            ImageView imgView = (ImageView) activity.findViewById(R.id.check_image);
            ImageCache imgCache = ReaderRuntime.getInstance().getDownloader();
            if (imgCache != null) {
                imgCache.loadBitmapAndCache("verify_code", 0,
                        url, null, imgView, false, null);
            }
        }
    }

    /**
     * 重新下载验证码.
     */
    public void reloadCheckCode() {
        // Uses the URL stored by the last failed login; once doLogin has sent the code, that field
        // is null.
        ImageView imgView = (ImageView) activity.findViewById(R.id.check_image);
        String url =  checkCodeUrl;
        ImageCache imgCache = ReaderRuntime.getInstance().getDownloader();
        if (imgCache != null) {
            imgCache.removeTaskById("verify_code");
            imgCache.loadBitmapAndCache("verify_code", 0, url, null,
                    imgView, false, null);
        }
    }

    /**
     * Clears the in-progress flag, cancels the check-code download, detaches from LoginManager,
     * and drops the callback, so later login events reach no view.
     */
    public void reset() {
    	loggingIn = false;
    	if (checkCodeShown) {
            ImageCache imgCache = ReaderRuntime.getInstance().getDownloader();
            if (imgCache != null) {
                imgCache.cancelTask("verify_code");
            }
    	}
		unregisterLoginListener();
        callback = null;
    }

	/** 执行登录操作 */
	private void doLogin() {
		// Returns without setting loggingIn when there is no account manager, so nothing is sent
		// and onLoginFailed will ignore failures.
		UserManager userManager = ReaderRuntime.getInstance().getUserManager();
		LoginManager loginManager = null;
		if (userManager != null) {
			loginManager = userManager.getAccountManager();
		}
		if (loginManager == null) {
			return;
		}

		loggingIn = true;

        // The id and URL are cleared before the request, so each check code is sent once. A new
        // failure must supply fresh values to show the row again.
        if (checkCodeShown) {
        	String usedCheckCodeId = checkCodeId;
        	checkCodeShown = false;
        	checkCodeId = null;
        	checkCodeUrl = null;

        	loginManager.login(loginParams.getUserName(),
                    loginParams.getPassword(),
                    activity.getApplicationContext(),
                    usedCheckCodeId,
                    loginParams.getCheckCode(),
                    Boolean.valueOf(loginParams.isValid()));
        } else {
        	String token = savedToken;
        	// Token login is chosen only when the entered password equals this exact literal and
        	// savedToken is non-blank; any other password takes the plain login call.
        	if ("Q1!@2Dc+_)8$#D.`".equals(loginParams.getPassword()) && !StringUtils2
        			.isBlank(token)) {
        		loginManager.loginWithToken(token,
        				loginParams.getUserName(),
        				loginParams.isValid(),
        				loginParams.getPassword());
        	} else {
        		loginManager.login(activity.getApplicationContext(),
        				loginParams.getUserName(),
        				loginParams.getPassword(),
        				Boolean.valueOf(loginParams.isValid()));
        	}
        }
	}

	public void setCallback(LoginViewCallback callback) {
		this.callback = callback;
	}

	/**
	 * Returns true whether or not there was a manager whose tasks could be cancelled.
	 */
	public boolean cancelLogin() {
		loggingIn = false;
		UserManager userManager = ReaderRuntime.getInstance().getUserManager();
		if (userManager != null) {
			LoginManager loginManager = userManager.getAccountManager();
			if (loginManager != null) {
				loginManager.cancelTasks();
			}
		}
		return true;
	}

	/** 将用户名填充为最近使用过的帐号，优先选择当前登录的帐号 */
	private void fillSavedUser() {
		// Prefers the current user's nickname unless it is blank or the status is "1". Failing
		// that it uses a user name already in loginParams, and otherwise the first of UserDao's
		// other users. Example: a current user with status "1" and blank loginParams gives the
		// first stored other user, or leaves the field as it is when there are none.
		UserDO currentUser = ReaderRuntime.getInstance().getCurrentUser();
		if (currentUser != null && !StringUtils2.isBlank(currentUser.getNickname())
				&& !"1".equals(currentUser.getStatus())) {
			usernameInput.setText(currentUser.getNickname());
			return;
		}

		if (StringUtils2.isBlank(loginParams.getUserName())) {
			List<UserDO> users = UserDao.getOtherUsers(activity);
			if (users != null && users.size() > 0) {
				UserDO temp = users.get(0);
				usernameInput.setText(temp.getNickname());
			}
		} else {
			usernameInput.setText(loginParams.getUserName());
		}
	}

	private void registerLoginListener() {
		UserManager userManager = ReaderRuntime.getInstance().getUserManager();
		if (userManager != null) {
			LoginManager loginManager = userManager.getAccountManager();
			if (loginManager != null) {
				loginManager.addListener(loginCallback);
			}
		}
	}

	private void unregisterLoginListener() {
		if (loginCallback != null) {
			UserManager userManager = ReaderRuntime.getInstance().getUserManager();
			if (userManager != null) {
				LoginManager loginManager = userManager.getAccountManager();
				if (loginManager != null) {
					loginManager.removeListener(loginCallback);
				}
			}
		}
	}

	/**
	 * Registered in setupViews and removed in reset; it relays manager events to the current
	 * callback, which is null after reset.
	 */
	private final LoginManager.LoginListener loginCallback = new LoginManager.LoginListener() {
		@Override
		public void onLoginSuccess() {
			if (callback != null) {
				callback.onLoginStart();
			}
		}

		@Override
		public void onLoginComplete() {
			loggingIn = false;
			if (callback != null) {
				callback.onLoginSuccess();
			}
		}

		@Override
		public void onLoginFailed(LoginInfo loginInfo) {
			// A failure is dropped unless doLogin started a login that has not since completed,
			// been cancelled or already failed.
			if (activity == null || !loggingIn) {
				return;
			}
			loggingIn = false;
			String errorInfo = loginInfo.getErrorInfo();
			String checkCodeId = loginInfo.getCheckCodeId();
			String checkCodeUrl = loginInfo.getCheckCodeUrl();
			// The row comes back only when the failure carries both a non-empty check-code id and
			// URL; otherwise any earlier request is forgotten.
			checkCodeShown = false;
			if (!StringUtils2.isEmpty(checkCodeId)
					&& !StringUtils2.isEmpty(checkCodeUrl)) {
				checkCodeShown = true;
				LoginController.this.checkCodeId = checkCodeId;
				LoginController.this.checkCodeUrl = checkCodeUrl;
			}
			if (loginParams != null) {
				// The stored password is blanked after a failure; the next login tap reads the
				// field again.
				loginParams.setPassword("");
			}
			if (callback != null) {
				callback.onLoginError(0, errorInfo, checkCodeShown);
			}
		}

		@Override
		public void onLoginCanceled() {
			if (callback != null) {
				callback.onLoginCancel();
			}
		}
	};

    /**
     * Reads recent users on a worker thread and sets the dropdown adapter on the main thread; a
     * null or empty result leaves the current adapter in place.
     */
    class UserListTask extends AsyncTask<String, Integer, List<UserDO>> {
        @Override
		protected List<UserDO> doInBackground(String... params) {
            return loadUsers(params);
        }

        @Override
		protected void onPostExecute(List<UserDO> result) {
            showUsers(result);
        }

        protected List<UserDO> loadUsers(String... params) {
            List<UserDO> users = new ArrayList<UserDO>();
            UserManager userManager = ReaderRuntime.getInstance().getUserManager();
            if (userManager != null) {
                LoginManager loginManager = userManager.getAccountManager();
                // The manager's list is returned as is, even when null; showUsers checks for that.
                users = loginManager.getRecentUsers();
            }
            return users;
        }

        protected void showUsers(List<UserDO> userList) {
            if (userList != null && userList.size() > 0) {
                userNames = new String[userList.size()];
                for (int i = 0; i < userList.size(); i++) {
                    userNames[i] = userList.get(i).getNickname();
                }
                userListAdapter = new ArrayAdapter<String>(activity,
                        R.layout.uc_login_user_list_item, userNames);
                if (usernameInput != null) {
                    usernameInput.setAdapter(userListAdapter);
                }
            }
        }
    }


    /**
     * onLoginError's boolean tells the screen whether a check code must now be entered.
     */
    public interface LoginViewCallback {

    	public void onLoginError(int error, String errorInfo, boolean checkCodeShown);

    	public void onLoginStart();

    	public void onLoginSuccess();

    	public void onLoginCancel();
    }
}
