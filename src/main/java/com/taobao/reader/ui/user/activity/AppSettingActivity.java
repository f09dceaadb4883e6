/*
 * Settings screen that binds four switches to stored preferences, shows and clears the on-disk
 * cache, and links to feedback, about, help, app sharing and logout. Push and Wi-Fi-only values
 * live in the "setting" preferences, auto download sits under a preference name equal to the
 * current user id, and auto login in the default preferences. Cache measuring and deletion run as
 * BaseTask subclasses that post a formatted size to CacheSizeHandler, which writes it into the
 * cache label. Logout goes through a confirmation dialog that signs the user out, cancels all
 * download tasks, posts a logout event and closes the screen.
 */
package com.taobao.reader.ui.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.reader.widget.Switch;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.lang.ref.WeakReference;

import unnamed.AndroidUtil;
import unnamed.BaseTask;
import unnamed.BookDao;
import unnamed.DownloadTaskManager;
import unnamed.EventBus;
import unnamed.FileUtils3;
import unnamed.ImageCache;
import unnamed.ImageStatusHelper;
import unnamed.ReadEvent;
import unnamed.ReaderRuntime;
import unnamed.ReaderUtils;
import unnamed.StoragePaths;
import unnamed.LoginManager;
import unnamed.UrlBuilder;
import unnamed.PreferenceUtils;
import unnamed.AppFlags;
import unnamed.UserManager;
import unnamed.PushSettings;

/**
 * 应用设置界面
 */
public class AppSettingActivity extends BaseActivity {

	/**
	 * The only message code the handler acts on; its obj is the already formatted size string.
	 */
	private static final int MSG_SET_CACHE_SIZE = 1;
	private static final int MSG_DELETE_CACHE = 2;
	
	private Switch mSwitchMessage;
	private Switch mSwitchDownload;
	private View mLogout;
	private LogoutDialog mLogoutDialog;
    private TextView mTvDelCache;
    
    private UserDO mUserDO;
    /**
     * Stays null when there is no current user; it names the per-user preference file used by
     * sharedPreferencesGetInt and sharedPreferencesPutInt.
     */
    private String mUserId;
    private SharedPreferences mSharedPreferences;
    
    private InitCacheSizeTask mInitCacheSizeTask;
    private  DeleteCacheTask mDeleteCacheTask;
    /**
     * Created in onCreate without an explicit looper, so it runs on the main thread; both tasks
     * post their results through it.
     */
    private CacheSizeHandler mHander;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before initUI, because initUI starts the cache-size task that posts its
		// result to this handler.
		mHander = new CacheSizeHandler(this);
		setContentView(R.layout.app_setting);
		mUserDO = ReaderRuntime.getInstance().getCurrentUser();
		if (mUserDO != null) {
			mUserId = mUserDO.getUserId();
		}
		mSharedPreferences = PreferenceUtils.getPreferences(this);
		initUI();
		initSlipButton();
	}
	
	private void deleteCache() {
		// Any earlier delete task is cancelled first, so the field only holds the newest one.
		if (null != mDeleteCacheTask) {
			mDeleteCacheTask.cancelTask();
		}
		mDeleteCacheTask = new DeleteCacheTask();
		mDeleteCacheTask.startTask();
	}
	
	private void initUI() {
		
		// 添加推送状态点击事件 
		mSwitchMessage = (Switch) findViewById(R.id.switch_message_notify);
		// The listener is attached before the stored state is applied, so any change callback
		// raised by setChecked runs the matching branch with the stored value.
		mSwitchMessage.setOnCheckedChangeListener(mOnChangeListener);
		// Push notification defaults to on (1) when nothing is stored; any other stored value
		// turns the switch off.
		int push_status = PreferenceUtils.getInt("setting",
				getApplicationContext(),
				"app_setting_message_status", 1);
		if (push_status == 1) {
			mSwitchMessage.setChecked(true);
		} else {
			mSwitchMessage.setChecked(false);
		}
		
		mSwitchDownload = (Switch) findViewById(R.id.switch_only_wifi_download);
		mSwitchDownload.setOnCheckedChangeListener(mOnChangeListener);
		// Wi-Fi-only download defaults to off.
		boolean downloadType = PreferenceUtils.getBoolean("setting",
				getApplicationContext(),
				"app_setting_only_wifi_download", false);
		if (downloadType) {
			mSwitchDownload.setChecked(true);
		} else {
			mSwitchDownload.setChecked(false);
		}
		
		
		findViewById(R.id.ll_delete_cache).setOnClickListener(mOnClickListener);
		mTvDelCache = (TextView) findViewById(R.id.tv_delete_cache_des);
		
		// 计算缓存大小
		initCacheSize();
		
		
		findViewById(R.id.rl_feedback).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_aboutus).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_help).setOnClickListener(mOnClickListener);
		
		
		
		View appShareView = findViewById(R.id.rl_app_share);
		appShareView.setOnClickListener(mOnClickListener);
		// When the flag is set, the share row keeps its listener but is removed from the layout.
		if ( AppFlags.isHideAppShare ){
			appShareView.setVisibility(View.GONE);
		}

		mLogout = findViewById(R.id.textview_user_main_logout);
		mLogout.setOnClickListener(mOnClickListener);
		updateLogout();
	}
	
	
	private boolean isLogin() {
		UserDO userDo = ReaderRuntime.getInstance().getCurrentUser();
		// True only when a current user exists and isValidUser() reports false; with no user it
		// returns false.
		if (userDo != null && !userDo.isValidUser()) {
			// “退出登录”
			return true;
		}

		return false;
	}

	private void updateLogout() {
		// Skipped once the activity is finishing, which is the case after a confirmed logout.
		if (!isFinishing()) {
			if (isLogin()) {
				mLogout.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE hides the row but keeps its space in the layout.
				mLogout.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * 计算缓存大小
	 */
	private void initCacheSize() {
		// Any earlier size task is cancelled before a new one starts, the same as in deleteCache.
		if (null != mInitCacheSizeTask) {
			mInitCacheSizeTask.cancelTask();
		}
		mInitCacheSizeTask = new InitCacheSizeTask();
		mInitCacheSizeTask.startTask();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void initSlipButton() {
		
		// 添加自动下载状态点击事件 
		Switch mSwitchAutoDown = (Switch) findViewById(R.id.switch_auto_download);
		mSwitchAutoDown.setOnCheckedChangeListener(mOnChangeListener);
		// Auto download is read from the per-user preferences with 0 (off) as the default; any
		// non-zero value turns the switch on.
		int download_type = sharedPreferencesGetInt(
				"app_setting_auto_download_type",
				0);
		if (download_type == 0) {
			mSwitchAutoDown.setChecked(false);
		} else {
			mSwitchAutoDown.setChecked(true);
		}
		
		// 添加自动sso登录点击事件 
		Switch mSwitchAutoSso = (Switch) findViewById(R.id.switch_auto_login);
		mSwitchAutoSso.setOnCheckedChangeListener(mOnChangeListener);
		// Auto login defaults to on when there is no preferences object or nothing is stored.
		int ssoType = 1;
		if (mSharedPreferences != null) {
			ssoType = mSharedPreferences.getInt("app_setting_auto_sso_type", 1);
		}
		
		if (ssoType == 0) {
			mSwitchAutoSso.setChecked(false);
		} else {
			mSwitchAutoSso.setChecked(true);
		}
	}

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			// Deletion runs in a task; the label only changes when the task's MSG_SET_CACHE_SIZE
			// message arrives.
			if (id == R.id.ll_delete_cache) {
				// 清空缓存
				deleteCache();
				TBS.Adv.trackControl(CT.Button, "deletecache");
				
			} else if (id == R.id.rl_feedback) {
				
				TBS.Adv.trackControl(CT.Button, "feedback");
				
				// Feedback opens the robot page URL with the app's common parameters appended.
				String url = ReaderUtils.appendCommonParams(AppSettingActivity.this, UrlBuilder.getRobotUrl());
				ReaderUtils.openWebPageWithTitle(AppSettingActivity.this, url,  getString(R.string.uc_scroll_feedback_text));
				
			} else if(id == R.id.rl_aboutus) {
				
				TBS.Adv.trackControl(CT.Button, "about");
				AndroidUtil.startActivity(AppSettingActivity.this, AboutActivity.class, null, true);
				
			} else if(id == R.id.rl_help){
				
				TBS.Adv.trackControl(CT.Button, "help");
				AndroidUtil.startActivity(AppSettingActivity.this, UseHelpActivity.class, null, true);
				
			} else if (id == R.id.textview_user_main_logout) {
				// “退出登录”
				TBS.Adv.trackControl(CT.Button, "logout");
				// Disabled so that repeated taps cannot stack dialogs; the dialog's button handler
				// and its cancel listener enable the row again.
				mLogout.setEnabled(false);
				// The dialog is built on first use and then reused.
				if (mLogoutDialog == null) {
					mLogoutDialog = new LogoutDialog(AppSettingActivity.this);
				}
				mLogoutDialog.show();
				
			} else if(R.id.rl_app_share == id){
				
				TBS.Adv.trackControl(CT.Button, "appshare");
				ReaderUtils.openWebPageWithTitle(AppSettingActivity.this, UrlBuilder.getAppWallUrl(), getString(R.string.uc_title_app_share));
				
			}
		}
	};

	/**
	 * 确定对话框
	 */
	class LogoutDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {

		public LogoutDialog(Context context) {
			super(context, R.style.TANCStyle);

			setContentView(R.layout.login_logoff);

			View yesButton = findViewById(R.id.logoff_footer_logoff);
			View noButton = findViewById(R.id.logoff_footer_cansel);
			yesButton.setOnClickListener(this);
			noButton.setOnClickListener(this);
			// Cancelling by back or by an outside touch goes to onCancel instead of onClick.
			setOnCancelListener(this);
		}

		@Override
		public void onClick(View view) {

			if (view.getId() == R.id.logoff_footer_logoff) {
				// 确认logoff
				TBS.Adv.trackControl(CT.Button, "logoffdailoglogoff");
				// The sign-out steps run only when a user manager exists; cancelling downloads and
				// posting the event below run in either case.
				UserManager userManager = ReaderRuntime.getInstance().getUserManager();
				if (userManager != null){
					LoginManager loginManager = userManager.getAccountManager();
					loginManager.logout();
					userManager.cancelSync();
					TBS.updateUserNick("");
					BookDao.clearCache();
				}
				
				DownloadTaskManager downloadManager = ReaderRuntime.getInstance().getPrimaryCache();
				downloadManager.cancelAllTasks();
				
				// Other components learn of the logout from this event, and then the settings
				// screen closes.
				EventBus.getDefault().post(new ReadEvent("event_type_on_logout"));
				AppSettingActivity.this.finish();
			} 
			
			// Runs for both buttons: it re-enables the logout row, refreshes its visibility
			// (skipped once finishing) and closes the dialog.
			mLogout.setEnabled(true);
			updateLogout();
			dismiss();
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			// Only re-enables the row; its visibility is not refreshed on this path.
			TBS.Adv.trackControl(CT.Button, "logoffdailogcancel");
			mLogout.setEnabled(true);
		}
	}

	/**
	 * Switch状态改变事件 
	 */
	private final CompoundButton.OnCheckedChangeListener mOnChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton switchButton, boolean checkState) {

			int id = switchButton.getId();
            //自动下载切换
            if (id == R.id.switch_auto_download) {
				// Each branch logs the new state, stores it and updates the row's description
				// text.
				TBS.Adv.trackControl(CT.Button, "autodownload", "state="+checkState);
				TextView tvAutoDownDes = (TextView) findViewById(R.id.tv_auto_download_des);
				if (checkState) {
					tvAutoDownDes.setText(R.string.uc_app_setting_auto_download_des_off);
					// Stored as 1 or 0 in the per-user preferences, which initSlipButton reads
					// back.
					sharedPreferencesPutInt("app_setting_auto_download_type",1);
				} else {
					tvAutoDownDes.setText(R.string.uc_app_setting_auto_download_des_on);
					sharedPreferencesPutInt("app_setting_auto_download_type",0);
				}

                switchButton.setChecked(checkState);
            //消息推送切换
			} else if (id == R.id.switch_message_notify) {
				TBS.Adv.trackControl(CT.Button, "message", "state="+checkState);
				TextView tvPushDes = (TextView) findViewById(R.id.tv_message_notify_des);
				
				if (checkState) {
					
					tvPushDes.setText(R.string.uc_app_setting_message_notify_des_off);
					PreferenceUtils
							.putInt("setting",
									getApplicationContext(),
									"app_setting_message_status",
									1);
					
					// Besides storing 1 or 0, this also enables or disables the push service
					// itself.
					PushSettings.enable(getApplicationContext());
				} else {
					
					tvPushDes.setText(R.string.uc_app_setting_message_notify_des_on);
					PreferenceUtils
							.putInt("setting",
									getApplicationContext(),
									"app_setting_message_status",
									0);
					
					PushSettings.disable(getApplicationContext());
				}

                switchButton.setChecked(checkState);
            
            } else if(id == R.id.switch_auto_login) {
            	
            	TBS.Adv.trackControl(CT.Button, "sso", "state="+checkState);
            	if (mSharedPreferences != null) {
            		// commit writes synchronously, unlike apply.
            		mSharedPreferences.edit().putInt("app_setting_auto_sso_type", checkState?1:0).commit();
				}
            	
            	TextView tvAutoDownDes = (TextView) findViewById(R.id.tv_auto_login_des);
            	if (checkState) {
            		tvAutoDownDes.setText(R.string.uc_app_setting_auto_sso_login_des_off);
				}else{
					tvAutoDownDes.setText(R.string.uc_app_setting_auto_sso_login_des_on);
				}
            	
            	switchButton.setChecked(checkState);
            } else if (id == R.id.switch_only_wifi_download) {
				TBS.Adv.trackControl(CT.Button, "onlywifidownload", "state="+checkState);
            	ImageCache imageManager = ReaderRuntime.getInstance().getDownloader();
            	if (checkState) {
					PreferenceUtils.putBoolean("setting",
							getApplicationContext(),
							"app_setting_only_wifi_download", true);
					// The image downloader is switched at once, in addition to the stored flag.
					imageManager.setDownloadOnly(true);
				} else {
					PreferenceUtils.putBoolean("setting",
							getApplicationContext(),
							"app_setting_only_wifi_download", false);
					imageManager.setDownloadOnly(false);
				}
            	
            	switchButton.setChecked(checkState);
			}
		}
	};

	@Override
	protected void onDestroy() {
		mUserDO = null;
		// Both tasks are cancelled and their fields cleared when the screen is destroyed.
		if (null != mInitCacheSizeTask) {
			mInitCacheSizeTask.cancelTask();
			mInitCacheSizeTask = null;
		}
		
		if (null != mDeleteCacheTask) {
			mDeleteCacheTask.cancelTask();
			mDeleteCacheTask = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private int sharedPreferencesGetInt(String key, int intval) {
		// The user id is used as the preference name, so each account keeps its own value.
		return PreferenceUtils.getInt(mUserId, getApplicationContext(), key, intval);
	}
	
	private void sharedPreferencesPutInt(String key, int intval) {
		PreferenceUtils.putInt(mUserId, getApplicationContext(), key, intval);
	}
	
	static class CacheSizeHandler extends Handler {
		/**
		 * The weak reference lets the activity be collected even while messages are still queued.
		 */
		private final WeakReference<AppSettingActivity> activityRef;
		
		CacheSizeHandler(AppSettingActivity activity) {
			this.activityRef = new WeakReference<AppSettingActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			AppSettingActivity activity = this.activityRef.get();
			// Messages that arrive after the activity is collected, or while it is finishing, are
			// dropped.
			if (null != activity && !activity.isFinishing()) {
				int what = msg.what;
				switch (what) {
				case MSG_SET_CACHE_SIZE:
					String sCacheSize = (String) msg.obj;
					activity.mTvDelCache.setText(sCacheSize);
					break;
				}
			}
		}
	}
	
	/**
	 * 计算缓存大小
	 */
	class InitCacheSizeTask extends BaseTask {

		private InitCacheSizeTask() {
		}
		
		@Override
		protected void doWork() {
			// Skips all disk work if the screen is already closing.
			if (isFinishing()) {
				return;
			}
			long totalSize = 0;
			// Each cache_paths entry is a path under the storage root, and their sizes are summed;
			// for example, entries of 2 MB and 3 MB give 5 MB before formatting.
			String[] cachePath = getResources().getStringArray(R.array.cache_paths);
			StoragePaths sPaths = StoragePaths.getInstance();
			for (String path : cachePath) {
				String filePath = sPaths.getRootDir() + path;
				totalSize += FileUtils3.getSizeOfPath(filePath);
			}
			
			String sCacheSize = FileUtils3.formatFileSize(totalSize);

			mHander.sendMessage(mHander.obtainMessage(MSG_SET_CACHE_SIZE, sCacheSize));
		}
	}
	
	/**
	 * 删除缓存
	 */
	class DeleteCacheTask extends BaseTask {

		private DeleteCacheTask() {
		}
		
		@Override
		protected void doWork() {
			String[] cachePath = getResources().getStringArray(R.array.cache_paths);
			StoragePaths sPaths = StoragePaths.getInstance();
			for (String path : cachePath) {
				String delPath = sPaths.getRootDir() + path;
				// Every configured cache directory is deleted; the label is then set to a
				// formatted zero without measuring the disk again.
				FileUtils3.deleteDirectory(delPath);
			}
			
			String sCacheSize = FileUtils3.formatFileSize(0);

			mHander.sendMessage(mHander.obtainMessage(MSG_SET_CACHE_SIZE, sCacheSize));
			
			// Runs after the label message is posted and resets the stored image download status.
			ImageStatusHelper.resetDownloadStatus(AppSettingActivity.this);
		}
	}

	@Override
	public void onTitleBarBack(View titleViewGroup) {
		super.onTitleBarBack(titleViewGroup);
		// Plays the reverse slide after the base class has handled the title bar back.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	
}
