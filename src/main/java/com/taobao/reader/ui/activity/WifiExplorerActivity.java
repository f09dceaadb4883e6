/*
 * Runs a Wi-Fi upload screen: it starts a local web server through the bound WebService and shows
 * the address that other devices on the network can open. StartServiceTask first copies the "wifi"
 * assets. It then waits about a second for the Wi-Fi flag set by the network broadcast, and
 * bindWebService checks storage and Wi-Fi state before binding. Server callbacks and the task post
 * messages to a static Handler, with the activity in msg.obj, which switches between the starting,
 * success and failed panels. Uploaded files with a ttf extension are posted on the EventBus as a
 * reader event, and other files are imported as books.
 */
package com.taobao.reader.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.server.WebServer;
import com.taobao.reader.server.WebService;
import com.taobao.reader.ui.BaseActivity;

import java.io.File;
import java.io.IOException;

import unnamed.AndroidUtil;
import unnamed.BaseTask;
import unnamed.BookFileImporter;
import unnamed.EventBus;
import unnamed.FileUtils3;
import unnamed.NetworkUtils;
import unnamed.ReadEvent;
import unnamed.ReaderUtils;
import unnamed.WebServerDefaults.Defaults;

/**
 * Wifi传书
 */
public class WifiExplorerActivity extends BaseActivity implements View.OnClickListener, WebServer.OnWebServListener {
	/**
	 * START_FAIL and STOP both lead to onServiceStop, so the user sees the same failed panel
	 * either way.
	 */
	private static final int MSG_SERVER_START_PREPARE = 10001;
	private static final int MSG_SERVER_START_SUCCESS = 10002;
	private static final int MSG_SERVER_START_FAIL = 10003;

	private static final int MSG_SERVER_STOP = 10005;

	/**
	 * Being static, the Handler holds no activity itself. Each message carries its target activity
	 * in obj, and onDestroy removes all four message codes so no queued message reaches a
	 * destroyed activity.
	 */
	private final static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			WifiExplorerActivity activity = (WifiExplorerActivity) msg.obj;
			switch (msg.what) {
				case MSG_SERVER_START_PREPARE:
					activity.onServicePrepare();
					break;
				case MSG_SERVER_START_SUCCESS:
					activity.onServiceStartSuccess();
					break;
				case MSG_SERVER_START_FAIL:
					activity.onServiceStop();
					break;
				case MSG_SERVER_STOP:
					activity.onServiceStop();
					break;
			}
		}
	};

	/**
	 * The starting, failed and success panels; each state method shows exactly one of them.
	 */
	View mViewStaring;
	View mViewFailed;
	View mViewSuccess;
	private ImageView mImageViewIcon;
	private WebService mWebService;
	private WebServer.WebServerConfig mServerConfig;
	private TextView mTextViewUrl;
	/**
	 * Holds the result of bindService, so unbindService is only called after a successful bind.
	 */
	private boolean mIsServiceBind;
	private StartServiceTask mStartServiceAsyncTask;
	/**
	 * Written when the network broadcast arrives and read by the polling loop in
	 * StartServiceTask.doWork. volatile makes each write visible to that loop's thread.
	 */
	private volatile boolean mIsWifiOn = false;
	private String mInitialDir;

	/**
	 * Registers this activity for server callbacks. If the server is already running, success is
	 * posted at once, since the server is already up.
	 */
	private final ServiceConnection mServConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			WebService.LocalBinder serviceBinder = (WebService.LocalBinder) service;
			mWebService = serviceBinder.getService();
			mWebService.setOnWebServListener(WifiExplorerActivity.this);

			if (mWebService.isRunning()) {// 已经启动
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SERVER_START_SUCCESS, WifiExplorerActivity.this));
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mWebService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_activity_wifiexplorer);

		findViewById(R.id.uc_fu_we_failed_set).setOnClickListener(this);
		mViewSuccess = findViewById(R.id.uc_fu_we_scroll_content_success);
		mViewFailed = findViewById(R.id.uc_fu_we_scroll_content_failed);
		mViewStaring = findViewById(R.id.uc_fu_we_scroll_content_starting);

		mImageViewIcon = (ImageView) findViewById(R.id.uc_fu_we_scroll_icon);
		mTextViewUrl = (TextView) findViewById(R.id.uc_fu_we_wifi_url);

		// initialDir and port are filled in later, in bindWebService, just before the config is
		// sent to the service.
		mServerConfig = new WebServer.WebServerConfig();
		mServerConfig.assetDir = Defaults.ASSET_DIR;

		Intent intent = getIntent();
		if (intent != null) {
			// Without param_init_dir, the default directory and the ebook index page are used.
			// With it, the given directory and the font index page are used.
			mInitialDir = intent.getStringExtra("param_init_dir");
			// 未指定初始路径时使用缺省路径
			if (mInitialDir == null) {
				mInitialDir = Defaults.INITIAL_DIR;
				mServerConfig.indexPage = "index_ebook-2.html";
			} else {
				mServerConfig.indexPage = "index_font.html";
			}
			String title = intent.getStringExtra("param_title");
			if (title != null) {
				setTitle(title);
			}
		}
		// 启动Wifi传书控制台
		startWebService();
	}

	/**
	 * An IOException while copying is ignored, and the server then serves whatever the asset
	 * directory already holds.
	 */
	private void initAppDir() {
		try {
			FileUtils3.copyAssetsToDir(getApplicationContext(), "wifi", Defaults.ASSET_DIR);
		} catch (IOException e) {
		}
	}

	@Override
	public void onDestroy() {
		// Unbinding also cancels any pending start task before the queued messages are dropped.
		unbindWebService();
		if (mHandler != null) {
			mHandler.removeMessages(MSG_SERVER_START_PREPARE);
			mHandler.removeMessages(MSG_SERVER_START_SUCCESS);
			mHandler.removeMessages(MSG_SERVER_START_FAIL);
			mHandler.removeMessages(MSG_SERVER_STOP);
		}
		super.onDestroy();
	}

	@Override
	protected int regesterBroadcast() {
		// 网络变化广播
		return 4;
	}

	@Override
	protected void onReceiveBroadcast(int regester,Intent i) {
		super.onReceiveBroadcast(regester,i);
		if(regester == 4) {
			mIsWifiOn = AndroidUtil.isNetworkAvailable((Context) this) && AndroidUtil.isWifiConnected((Context) this);
		}
		if (mIsWifiOn) {
			// A task that ran to completion is neither null nor cancelled, so a second Wi-Fi-on
			// broadcast does not bind again. After unbindWebService clears the task, the next
			// Wi-Fi-on broadcast starts a new one.
			if (mStartServiceAsyncTask == null || mStartServiceAsyncTask.isCancelled()) {
				startWebService();
			}
		} else {
			unbindWebService();
			onServiceStop();
		}
	}

	/**
	 * Shows the starting panel first, and cancels any earlier task so that only one task can bind
	 * at a time.
	 */
	private void startWebService() {
		onServicePrepare();

		if (mStartServiceAsyncTask != null) {
			mStartServiceAsyncTask.cancelTask();
			mStartServiceAsyncTask = null;
		}
		mStartServiceAsyncTask = new StartServiceTask();
		mStartServiceAsyncTask.startTask();
	}

	/**
	 * Decides in this order: a running server posts success; unmounted storage or disabled Wi-Fi
	 * posts failure; otherwise the service is bound with BIND_AUTO_CREATE. The config travels in
	 * the intent extras under "web-server-config".
	 */
	private void bindWebService() {
		WebServer.WebServerConfig config = mServerConfig;
		if (config != null) {
			Context context = getApplicationContext();
			Intent service = new Intent(context, WebService.class);

			// 指定文件路径
			if (!TextUtils.isEmpty(mInitialDir)) {
				config.initialDir = mInitialDir;
			}
			config.port = Defaults.PORT;
			Bundle bundle = new Bundle();
			bundle.putParcelable("web-server-config", config);
			service.putExtras(bundle);

			if (mWebService != null && mWebService.isRunning()) {// 已经启动
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SERVER_START_SUCCESS, WifiExplorerActivity.this));
			} else {
				if (!checkStorage()) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SERVER_START_FAIL, WifiExplorerActivity.this));
				} else if (!checkWifi()) {// 检测wifi是否可用,如果可用就启动Httpserver
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SERVER_START_FAIL, WifiExplorerActivity.this));
				} else {
					mIsServiceBind = context.bindService(service, mServConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}

	}

	/**
	 * Cancelling the task here keeps a task that is still waiting from binding after teardown.
	 */
	private void unbindWebService() {
		Context context = getApplicationContext();
		if (mIsServiceBind) {
			context.unbindService(mServConnection);
			mIsServiceBind = false;
		}
		if (mStartServiceAsyncTask != null) {
			mStartServiceAsyncTask.cancelTask();
			mStartServiceAsyncTask = null;
		}
	}

	private boolean checkStorage() {
		// Fails, with a long toast, unless external storage is mounted.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			AndroidUtil.showToast(this, R.string.uc_fu_wifi_storage_warning, Toast.LENGTH_LONG);
			return false;
		}
		return true;
	}

	/**
	 * 检查Wifi是否开启
	 * @return 是否开启
	 */
	private boolean checkWifi() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		// 检查Wifi是否开启
		int wifiState = wifiManager.getWifiState();
		boolean isWifiAvailable = true;
		// Only WIFI_STATE_DISABLED fails. DISABLING is not listed, so it falls through and counts
		// as available, as do ENABLING, ENABLED and UNKNOWN.
		switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLED:// 禁用
				AndroidUtil.showToast(this, R.string.toast_no_network, Toast.LENGTH_LONG);
				isWifiAvailable = false;
				break;

			case WifiManager.WIFI_STATE_ENABLING:
			case WifiManager.WIFI_STATE_ENABLED:
			case WifiManager.WIFI_STATE_UNKNOWN:// 获取状态过程出现异常时
				break;
		}
		return isWifiAvailable;
	}

	private void onServicePrepare() {
		mViewStaring.setVisibility(View.VISIBLE);
		mViewSuccess.setVisibility(View.GONE);
		mViewFailed.setVisibility(View.GONE);
		mImageViewIcon.setBackgroundResource(R.drawable.wifi_icon_failed);
	}

	private void onServiceStop() {
		mTextViewUrl.setText(R.string.uc_fu_we_scroll_status3);
		mViewSuccess.setVisibility(View.GONE);
		mViewFailed.setVisibility(View.VISIBLE);
		mImageViewIcon.setBackgroundResource(R.drawable.wifi_icon_failed);
		mViewStaring.setVisibility(View.GONE);
	}

	private void onServiceStartSuccess() {
		mViewStaring.setVisibility(View.GONE);
		mViewSuccess.setVisibility(View.VISIBLE);
		mViewFailed.setVisibility(View.GONE);
		mImageViewIcon.setBackgroundResource(R.drawable.wifi_icon);

		String ip = NetworkUtils.getLocalIpAddress();
		if (!TextUtils.isEmpty(ip)) {
			mTextViewUrl.setText("http://" + ip + ":" + Defaults.PORT + "/");
		} else {
			this.onServiceStop();
		}
	}

	/**
	 * 文件上传处理
	 * @param targetFile 文件对象
	 */
	public void onFileUploadedFinish(File targetFile) {
		// A null file is ignored. The extension is compared without regard to case, so "FONT.TTF"
		// goes to the reader event and anything else is imported as a book.
		if (targetFile != null) {

			String text = getApplicationContext().getString(R.string.uc_fu_upload_success, targetFile.getAbsolutePath());
			ReaderUtils.showToast(text);

			String filePath = targetFile.getAbsolutePath();
			String ext = FileUtils3.getFileExtension(targetFile);

			if("ttf".equalsIgnoreCase(ext)) {
				ReadEvent e = new ReadEvent("event_type_operate_reader");
				e.putInt("param_operate_reader", 14);
				e.putString("param_string", filePath);
				EventBus.getDefault().post(e);
			}else {
				BookFileImporter.importBookFile(getApplicationContext(), targetFile, true);
			}

		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.uc_fu_we_failed_set) {
			AndroidUtil.openWifiSettings(this);
		}
	}

	/**
	 * The server callbacks post to the Handler rather than touching the views directly.
	 */
	@Override
	public void onStarted() {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SERVER_START_SUCCESS, this));
	}

	@Override
	public void onStopped() {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SERVER_STOP, this));
	}

	@Override
	public void onError(int msgid) {
		// The error id is ignored, and every error is shown as a stopped server.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SERVER_STOP, this));
	}

	@Override
	public void onFileUpload(File targetFile) {
		onFileUploadedFinish(targetFile);
	}

	/**
	 * 异步启动Web服务
	 */
	class StartServiceTask extends BaseTask {
		private StartServiceTask() {
		}

		@Override
		protected void doWork() {
			initAppDir();
			// 判断WiFi连接
			int time = 0;
			// Polls every 100 ms, at most 10 times, for about one second in all. For example, if
			// Wi-Fi is reported at 350 ms, the loop exits after the fourth sleep. An interrupt
			// stops the wait early.
			while (!mIsWifiOn && time < 10) {
				try {
					Thread.sleep(100);
					time++;
				} catch (InterruptedException e) {
					break;
				}
			}
			// If Wi-Fi is still off after the wait, failure is posted. Otherwise binding goes on
			// with the storage and Wi-Fi checks in bindWebService.
			if (!mIsWifiOn) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SERVER_START_FAIL, WifiExplorerActivity.this));
			} else {
				bindWebService();
			}
		}
	}
}
