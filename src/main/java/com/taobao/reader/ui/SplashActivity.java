/*
 * Shows the splash screen, runs startup work off the main thread, then opens MainActivity.
 * onCreate reads the version code saved at the last launch. It then either shows an agreement
 * dialog or calls doWork directly. doWork initialises the runtime, creates the MainActivity intent
 * and starts a worker thread. That thread caches views, creates folders, runs version migrations
 * and adds extras to the intent, then posts a message to a main-looper handler. handleMessage then
 * launches the intent. The intent must exist before the thread starts, because the worker writes
 * extras into it.
 */
package com.taobao.reader.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.ReaderAbstractApplication;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.service.TbReaderService;
import com.taobao.reader.ui.bookshelf.view.DragItemView;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.AndroidUtil;
import unnamed.AppFlags;
import unnamed.BookDownloadManager;
import unnamed.BookPayParser;
import unnamed.DataMigrator;
import unnamed.FileUtils3;
import unnamed.ImageCache;
import unnamed.LayoutCache;
import unnamed.LoginManager;
import unnamed.OrderHelper;
import unnamed.PreferenceUtils;
import unnamed.ReaderRuntime;
import unnamed.ReaderUtils;
import unnamed.SplashGuideManager;
import unnamed.StoragePaths;
import unnamed.UserDao;
import unnamed.UserManager;
import unnamed.UserSession;
import unnamed.WebRootCache;

/**
 * 启动屏Activity
 */
public class SplashActivity extends Activity implements Handler.Callback {

	/**
	 * Intent to MainActivity, created in doWork before the worker thread starts; doBeforeJump adds
	 * the url and external-call extras, and startNextActivity launches it.
	 */
	private Intent mIntent;
	/** 跳转原地址URL */
	public static String INTENT_PARAM_URL = "url";
	private Bitmap mCover;
	private Handler mHandler;
	private static final int MSG_START_UP_ANIMATION = 1;
	/**
	 * Version code saved at the previous launch, or 0 when none is saved (fresh install); it
	 * selects which migrations run and whether default books are added.
	 */
	private int mOldVersionCode = 0;
	/**
	 * Minimum time in milliseconds from starting the worker to posting the start message, so the
	 * splash stays visible for at least this long.
	 */
	private final int mMinDisplayMs = 500;

	private SplashGuideManager mUserGuideManager;
	private boolean mIsShowUserGuide;

	private YunOsDialog mDialog;
	/**
	 * Set by either dialog button before it dismisses the dialog, so mOnDismissListener can tell a
	 * button choice from any other dismissal.
	 */
	private boolean mIsOperated = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置页面标识
		TBS.Page.enterPageByName(this.getClass().getName());

		setContentView(R.layout.splash);
		// Bound to the main looper with this activity as callback, so the worker thread's message
		// is handled on the UI thread in handleMessage.
		mHandler = new Handler(getMainLooper(), this);
		mOldVersionCode = PreferenceUtils.getPreferences(getApplicationContext()).getInt("version_code_int", 0);

		// When the flag is set, no startup work happens until the agreement is accepted, either
		// from a stored answer or through the dialog.
		if (AppFlags.showDataUsageDialog) {
			checkYunOSDialog();
		} else {
			doWork();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		TBS.Page.enterPage(this.getClass().getName());
	}

	@Override
	protected void onPause() {
		super.onPause();

		TBS.Page.leavePage(this.getClass().getName());
	}

	private void preCacheFragment() {
		ReaderUtils.adjustDisplayDensity(this);
		LayoutCache manager = ReaderRuntime.getInstance().getTrackManager();
		LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());

		// 按当前分辨率预缓存书架格子视图
		ReaderRuntime global = ReaderRuntime.getInstance();
		if (global != null) {
			ImageCache imgManager = global.getDownloader();
			if (imgManager != null) {
				ImageCache.SizeInfo sizeInfo = imgManager.getSizeInfo(1);
				if (sizeInfo != null) {

					int itemWidth = sizeInfo.width;
					int itemHight = sizeInfo.height;
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int width = dm.widthPixels;
					int height = dm.heightPixels;
					// Fills about two thirds of the screen area with grid cells, e.g. a 1080x1920
					// screen with 200x300 items gives 1080*1920*2/(200*300*3) = 23 cached views.
					int count = width * height * 2 / (itemWidth * itemHight * 3);

					for (int i = 0; i < count; i++) {
						manager.putView("bookshelf_griditem", new DragItemView(getApplicationContext(),
								R.layout.bookshelf_griditem, null));
					}
				}

			}
		}
		manager.putView("bookmall_rank_set_navigate",
				mInflater.inflate(R.layout.bookmall_rank_set_navigate, null));
		manager.putView("bookmall_rankset_header", mInflater.inflate(R.layout.bookmall_rankset_header, null));
		manager.putView("bookmall_rankset_bottom", mInflater.inflate(R.layout.bookmall_rankset_bottom, null));

	}

	private void doWork() {
		// Runs on the main thread before the worker starts, because the worker's steps read
		// ReaderRuntime.getInstance().
		ReaderRuntime.getInstance().init(getApplicationContext());	
		WebRootCache.getInstance(getApplicationContext(), true).startTask();

		mIntent = new Intent();
		mIntent.setClass(this, MainActivity.class);
		final long start = System.currentTimeMillis();
		new Thread(new Runnable() {
			@Override
			public void run() {
				doStuffInBackground();
				long elapsedTime = System.currentTimeMillis() - start;
				// Pads short startup work, e.g. 120 ms of work leads to a 380 ms sleep; work
				// longer than 500 ms posts at once.
				if (elapsedTime < mMinDisplayMs) {
					try {
						Thread.sleep(mMinDisplayMs - elapsedTime);
					} catch (InterruptedException e) {
						// Clears the interrupt flag; the start message is still sent after an
						// interrupt.
						Thread.interrupted();
					}
				}
				mHandler.sendEmptyMessage(MSG_START_UP_ANIMATION);
			}
		}).start();

		// The flag is written after the attempt whether or not the launcher accepted it, because
		// createDeskShortCut swallows every exception, so this runs once per install.
		if (!PreferenceUtils.getPreferences(this).getBoolean("has_short_cut_done", false)) {
			createDeskShortCut();
			PreferenceUtils.getPreferences(this).edit().putBoolean("has_short_cut_done", true).commit();
		}
	}

	/**
	 * Runs on the worker thread; the steps run in this order, and the start message is only posted
	 * after all of them return.
	 */
	private void doStuffInBackground() {
		preCacheFragment();
		// 创建用户目录
		createAllUserDir();
		// 执行迁移动作
		doMigration();
		// 跳到首页之前
		doBeforeJump();
	}

	private void showUserGuide() {
		if (mUserGuideManager == null) {
			mUserGuideManager = new SplashGuideManager(this, R.layout.splash_guide, R.id.layout_root);
		}
		mUserGuideManager.show();
	}

	/**
	 * Launches mIntent with whatever extras the worker added, plays the fade animation and closes
	 * the splash so back does not return to it.
	 */
	public void startNextActivity() {
		// 启动新的Activity
		startActivity(mIntent);
		overridePendingTransition(R.anim.alpha0to1, R.anim.splash);
		finish();
	}

	/**
	 * A non-empty url replaces any url extra set in doBeforeJump, since putExtra overwrites the
	 * same key; an empty or null url keeps the earlier one.
	 */
	public void startNextActivity(String jumpWebUrl) {
		if (!TextUtils.isEmpty(jumpWebUrl)) {
			mIntent.putExtra(INTENT_PARAM_URL, jumpWebUrl);
		}
		// 启动新的Activity
		startActivity(mIntent);
		overridePendingTransition(R.anim.alpha0to1, R.anim.splash);
		finish();

	}

	@Override
	protected void onDestroy() {
		// Frees the bitmap's pixel memory right away instead of waiting for collection.
		if (mCover != null && !mCover.isRecycled()) {
			mCover.recycle();
			mCover = null;
		}
		View root = getWindow().getDecorView();
		unbindDrawables(root);
		if(null != mUserGuideManager) {
			mUserGuideManager.release();
			mUserGuideManager = null;
		}
		Window win = getWindow();
		if (win != null) {
			win.setBackgroundDrawable(null);
		}
		TBS.Page.resetPage(this.getClass().getName());
		super.onDestroy();
	}

	/**
	 * Walks the view tree depth first and clears the drawables of every ImageView it finds;
	 * ViewGroups and other views keep their own drawables.
	 */
	private void unbindDrawables(View view) {

		if (view != null) {
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					View childTemp = ((ViewGroup) view).getChildAt(i);
					unbindDrawables(childTemp);
				}

			} else if (view instanceof ImageView) {
				ImageView imgView = (ImageView) view;
				imgView.setBackgroundDrawable(null);
				imgView.setImageDrawable(null);
			}
		}
	}

	/**
	 * Left empty so the back key cannot close the splash during startup.
	 */
	@Override
	public void onBackPressed() {
	}

	/** 创建目录 */
	private void createAllUserDir() {
		FileUtils3.makeDirs(StoragePaths.getInstance().getCoverDir());
		FileUtils3.makeDirs(StoragePaths.getInstance().getCacheDir());
	}

	// 按旧版本号依次执行数据迁移
	private void doMigration() {
		DataMigrator dataMigration = new DataMigrator(this);
		// The thresholds are nested, so an older version runs every later step too, e.g. old
		// version 14 skips the three innermost blocks but runs upgradeBookPageCounts,
		// migrateReadHistory, fixChapterNames, clearAllTokens and migrateCategories, then
		// resetBookStates and the push-message block below.
		if (mOldVersionCode > 0 && mOldVersionCode < 28) {
			if (mOldVersionCode < 19) {
				if (mOldVersionCode < 15) {
					if (mOldVersionCode < 14) {
						if (mOldVersionCode < 13) {
							dataMigration.migrateLegacyData();
							dataMigration.updatePinyinColumns();
						}
						dataMigration.moveChargedBookFiles();
					}
					dataMigration.upgradeBookPageCounts(this);
				}
				dataMigration.migrateReadHistory();
				dataMigration.fixChapterNames();
				UserDao.clearAllTokens(this);
			}
			dataMigration.migrateCategories();
		}
		if (mOldVersionCode > 0 && mOldVersionCode < 36) {
			dataMigration.resetBookStates();
		}

		// 添加应用消息推送功能
		if (mOldVersionCode > 0 && mOldVersionCode < 38) {
			PreferenceUtils.putInt("setting", getApplicationContext(),
					"app_setting_message_status", 1);
			dataMigration.clearDownloadCache();
			dataMigration.clearItemIds();
		}

		// The new version is saved before migrateTocFiles runs.
		int newVersionCode = AndroidUtil.getVersionCode(this);

		if (mOldVersionCode != newVersionCode) {
			SharedPreferences sp = PreferenceUtils.getPreferences(getApplicationContext());
			sp.edit().putInt("version_code_int", newVersionCode).commit();
		}

		// Unlike the blocks above, this test includes 0, so a fresh install also runs
		// migrateTocFiles.
		if (mOldVersionCode < 51) {
			dataMigration.migrateTocFiles();
		}
	}

	private void doBeforeJump() {
		// 把当前正在下载的书籍设置为暂停
		BookDownloadManager.resetDownloadStatus(getApplicationContext());
		// 判断是否显示欢迎页
		SharedPreferences sharedPreferences = PreferenceUtils.getPreferences(this);

		int newVersionCode = AndroidUtil.getVersionCode(this);

		// A fresh install also differs here (0 against the current code), so default books are
		// added on first launch and after each upgrade.
		if (mOldVersionCode != newVersionCode) { // 版本升级后，添加默认电子书
			OrderHelper.addDefaultBooks(this);
		}

		if (mOldVersionCode != newVersionCode) {
			mIsShowUserGuide = false;
		} else {
			mIsShowUserGuide = false;
		}

		// Forwards a url from the launching intent to MainActivity.
		String url = getIntent().getStringExtra("url");

		if (!TextUtils.isEmpty(url)) {
			mIntent.putExtra(INTENT_PARAM_URL, url);
		}
		// Reads stored data from the payment callback; when it parses, it is deleted before use,
		// so one callback is handled on one launch only.
		String param = BookPayParser.readTransData(""); // 充值界面回调
		UserSession externalCallDO = BookPayParser.parseBuyInfo(param);
		if (externalCallDO != null) {
			BookPayParser.deleteTransData("");
			// Only unexpired data reaches MainActivity. Bought data triggers a login with it;
			// otherwise the current user's id and nickname are copied into it first.
			if (!externalCallDO.isExpired()) { // 未过期
				if (externalCallDO.isBought()) { // 淘宝购买未下载成功
					UserManager userManager = ReaderRuntime.getInstance().getUserManager();
					if (userManager != null) {
						LoginManager loginManager = userManager.getAccountManager();
						if (loginManager != null) {
							loginManager.loginWithExternalCall(externalCallDO);
						}
					}
				} else {
					UserDO user = ReaderRuntime.getInstance().getCurrentUser();
					if (null != user && "1".equals(user.getUserId())) { // 用户还没有登陆成功
						// 等待登陆完成
						try {
							// A single fixed wait with no retry; the user is read again afterward
							// whether or not login has finished.
							Thread.sleep(1200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					user = ReaderRuntime.getInstance().getCurrentUser();
					if (null != user) {
						externalCallDO.setUserId(user.getUserId()); // 必须放在登陆成功后
						externalCallDO.setUserNick(user.getNickname());
					}
				}
				mIntent.putExtra("param_external_call_do", externalCallDO);
			}
		}

		// Applied on every launch, so on low-memory devices the 3D page-turn setting is turned off
		// again even if the user enabled it.
		if (ReaderUtils.isLowMemoryDevice(this)) { // 禁用翻页动画
			sharedPreferences.edit().putBoolean("setting_switch_3d", false).commit();
		}

		try {
			if (sharedPreferences.getBoolean("setting_switch_recieve_ps_msg", false)) {  //开启消息推送服务
				startService(new Intent(this, TbReaderService.class));
			}
		} catch (ClassCastException e) { // 类型不符时重置为关闭
			sharedPreferences.edit().putBoolean("setting_switch_recieve_ps_msg", false).commit();
		}
	}

	private void checkYunOSDialog() {
		// 定制机检测是否有弹层同意还是不同意，如果不同意只能退出程序
		boolean isAgreeProtocol = PreferenceUtils.isProtocolAgreed(this, false);

		// Both this path and the dialog's agree button call initCore before doWork, so the core is
		// set up before any startup work.
		if (!isAgreeProtocol) { // 未同意协议
			mDialog = new YunOsDialog(this, this);
			mDialog.setOnDismissListener(mOnDismissListener);
			mDialog.show();
		} else { // 已同意，直接初始化阅读器并执行
			((ReaderAbstractApplication) getApplication()).initCore();
			doWork();
		}
	}

	public void createDeskShortCut() {

		try {
			// Legacy launcher broadcast; "duplicate" false asks the launcher not to add a second
			// icon if one exists.
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcutIntent.putExtra("duplicate", false);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

			// The shortcut opens this splash activity as a launcher entry, so startup always
			// passes through here.
			Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			sendBroadcast(shortcutIntent);
		} catch (Exception e) {
			// ignored.
		}
	}

	/**
	 * The check box starts checked. Agreeing stores the answer only while it stays checked, so an
	 * unchecked agree covers this launch only and the dialog appears again next time.
	 */
	class YunOsDialog extends Dialog {
		private final CheckBox checkBox;
		private final Activity hostActivity;
		private final View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Declining sets mIsOperated before dismiss, so the dismiss listener does not
				// finish the activity a second time.
				if (id == R.id.textview_yunos_no) {
					mIsOperated = true;
					YunOsDialog.this.dismiss();
					if (null != hostActivity) {
						hostActivity.finish(); // 关闭启动
					}
				} else if (id == R.id.textview_yunos_yes) {
					// doWork starts before dismiss, and mIsOperated is already set, so the dismiss
					// listener leaves the activity running.
					mIsOperated = true;
					if (null != checkBox && checkBox.isChecked()) { // 如果复选框被选中，记住同意
						PreferenceUtils.setProtocolAgreed(SplashActivity.this, true);
					}
					((ReaderAbstractApplication) getApplication()).initCore();
					doWork();
					// 关闭自身
					YunOsDialog.this.dismiss();
				}
			}
		};

		public YunOsDialog(Context context, Activity hostActivity) // 给默认主题
		{
			super(context, R.style.TANCStyle);
			this.hostActivity = hostActivity;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setTitle(R.string.bookshelf_alert_title); // 添加标题
			setContentView(R.layout.bookshelf_yunos_dialog); // 给窗口添加内容
			// 初始化checkBox
			checkBox = (CheckBox) findViewById(R.id.checkbox_yunos);
			checkBox.setChecked(true);

			// 初始化否按钮
			View cancel = findViewById(R.id.textview_yunos_no);
			cancel.setOnClickListener(clickListener);
			// 初始化是按钮
			View yes = findViewById(R.id.textview_yunos_yes);
			yes.setOnClickListener(clickListener);

			TextView content = (TextView) findViewById(R.id.textview_yunos_content);
			content.setText(Html.fromHtml(getString(R.string.bookshelf_alert_content)));

		}
	};

	/**
	 * Closes the app when the dialog goes away without a button press, such as through the back
	 * key, since startup work never began.
	 */
	private final DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (!mIsOperated) { // 没有执行操作
				finish();
			}
		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		// Other message codes are ignored but still reported as handled.
		if (msg.what == MSG_START_UP_ANIMATION) {
			if (mIsShowUserGuide) {
				TBS.Adv.trackControl(CT.Button, "show_user_guide");
				showUserGuide();
			} else {
				startNextActivity();
			}
		}
		return true;
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@TargetApi(19)
	private void setTranslucentNavigation(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

}
