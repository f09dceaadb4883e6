/*
 * A second-level browser screen on top of BaseWebBrowserActivity: it can run a keyword search from
 * the intent, take its title from the intent or from H5 pages, and listen on an event bus for
 * login and exit events. Pages whose URL contains "is_shake=t" turn on shake handling; broadcast
 * 32 then plays a sound and reloads the page with is_goal=t. After that reload, back closes the
 * screen instead of walking history.
 */
package com.taobao.reader.ui.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.taobao.reader.R;

import unnamed.ReadEvent;
import unnamed.EventBus;
import unnamed.EventSubscriber;
import unnamed.ShakeSensorMonitor;
import unnamed.SoundPlayer;
import unnamed.StringUtils2;
import unnamed.UrlUtil;

public class SecondWebBrowserActivity extends BaseWebBrowserActivity {
	/**
	 * Codes for this class's own mHandler, which is separate from the base class's private
	 * handler.
	 */
	private static final int MSG_SET_TITLE = 0x302;
	private static final int MSG_SET_TITLE_BAR_SHOW = 0x303;
	/**
	 * True only while the last started page was a shake page; broadcast 32 is ignored otherwise.
	 */
	private boolean mIsCheckShake = false;
	/**
	 * Set after the shake reload, and on the error page back also leaves; both are cleared when
	 * leaving.
	 */
	private boolean mIsLeavePage = false;
	private BusSubscriber mEventBusSubscriber;
	private SoundPlayer mPlayMusic = null;
	private ShakeSensorMonitor mSensorMonitorManager;
	/**
	 * Ensures initBrowserBar runs once, from init when a keyword is given, otherwise on the first
	 * onResume.
	 */
	private boolean mBrowerInited;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_activity_secondwebbrowser);
		mBrowerInited = false;
		// Loads two raw sounds; only shake_sound_male is played here.
		mPlayMusic = new SoundPlayer(getApplicationContext(), new int[] {R.raw.shake_match, R.raw.shake_sound_male });
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, whatever its codes, reloads the current page.
		mBrowser.reload();
	}

	@Override
	protected void onResume() {
		if (!mBrowerInited) {
			initBrowserBar();
			mBrowerInited = true;
		}
	    if(mSensorMonitorManager != null){
	    	mSensorMonitorManager.start();
	    }
		super.onResume();
	}

	@Override
	protected void onPause() {
		if(mSensorMonitorManager != null){
			mSensorMonitorManager.stop();
		}
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		if(mSensorMonitorManager != null){
			mSensorMonitorManager.stop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if(mSensorMonitorManager != null){
			mSensorMonitorManager.release();
		}
		if(mEventBusSubscriber != null){
			EventBus.getDefault().unregister(mEventBusSubscriber);
			mEventBusSubscriber = null;
		}
		mPlayMusic = null;
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// finish is called, then base back handling still runs.
		if("file:///android_asset/web/error.html".equals(mBrowser.getUrl()) || mIsLeavePage){
			mIsLeavePage = false;
			finish();
		}
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed here, so onBackPressed is not reached for these cases.
		if (keyCode == KeyEvent.KEYCODE_BACK && ("file:///android_asset/web/error.html".equals(mBrowser.getUrl()) || mIsLeavePage)) {
			mIsLeavePage = false;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected int regesterBroadcast() {
		// The same id that onReceiveBroadcast checks.
		return 32;
	}
	
	@Override
	protected void onReceiveBroadcast(int broadCastId,Intent intent) {
		// Other ids, or id 32 off a shake page, go to the base handler.
		if (broadCastId == 32 && mIsCheckShake) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (mPlayMusic != null) {
				mPlayMusic.play(R.raw.shake_sound_male, 0);
			}
			if(mBrowser != null){
				String url = mBrowser.getUrl();
				if (!StringUtils2.isEmpty(url)) {
					// Sets is_goal=t on the current URL before reloading it.
					url = UrlUtil.replaceParam(url, "is_goal", "t");
					// 摇一摇赛文地址，加了is_goal参数
					mBrowser.loadUrl(url);
					mIsLeavePage = true;
				}
			}
			if (mSensorMonitorManager != null) {
				mSensorMonitorManager.start();
			}
		} else {
			super.onReceiveBroadcast(broadCastId,intent);
		}

	}

	@Override
	public void onPageStarted(String url) {
		// Shake mode is re-evaluated on every page start, before the base hook.
		initshake(url);
		super.onPageStarted(url);
	}

	private void init() {
		String keyword = getIntent().getStringExtra(
				"key_word");//读取intent传递的keyword
		// The search loads into the browser and uses the search bar, so both are set up before
		// onResume.
		if (StringUtils2.isNotEmpty(keyword)) {
			// the search loads into the browser, so the browser bar is set up first
			if (!mBrowerInited) {
				initBrowserBar();
				mBrowerInited = true;
			}
			initSearchBar();
			setKeyWord(keyword);
			doSreach();
		}

		String title =  getIntent().getStringExtra("browser_title");
		if(StringUtils2.isNotEmpty(title)) {
         setTitle(title);
		}
		
		// Registered for the activity's lifetime; onDestroy unregisters it.
		mEventBusSubscriber = new BusSubscriber();
		EventBus.getDefault().register(mEventBusSubscriber);
	}

	@Override
	protected View getWebBrowsersParent(){
		return findViewById(R.id.linearlayout_webview);
	}
	
	private void initshake(String url) {
		// On a shake page, a monitor is created once with threshold 2.8 and started. On any other
		// page it is stopped and dropped, so the next shake page builds a new one.
		if (StringUtils2.isNotEmpty(url) && url.contains("is_shake=t")) {
			// 摇一摇页面
			mIsCheckShake = true;
			if (mSensorMonitorManager == null) {
				mSensorMonitorManager = new ShakeSensorMonitor(this);
				mSensorMonitorManager.setShakeThreshold(2.8f);
				mSensorMonitorManager.start();
			}
		} else {
			mIsCheckShake = false;
			if (mSensorMonitorManager != null) {
				mSensorMonitorManager.stop();
			}
			mSensorMonitorManager = null;
		}
	}

	public void setTitleForH5(String title) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TITLE, title));
	}

	/**
	 * 为H5页面提供修改TitleBar显示与否的方法
	 * 
	 * @param state TitleBar的显示状态
	 */
	public void setTitleBarShowForH5(int state) {
		// 此方法供h5调用可能是在webcore线程中，所以转换到主线程处理
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TITLE_BAR_SHOW,
				state, 0));
	}

	
	/**
	 * MSG_SET_TITLE_BAR_SHOW carries the state in arg1.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_TITLE:
				setTitle((String) msg.obj);
				break;
			case MSG_SET_TITLE_BAR_SHOW:
				setTitleBarShow(msg.arg1);
				break;
			}
		};
	};
	
	
	/**
	 * On login, reloads the current URL through loadUrl, which also clears history. On the exit
	 * event, closes this screen.
	 */
	class BusSubscriber implements EventSubscriber {
		private BusSubscriber() {
		}

		@Override
		public void onEventMainThread(ReadEvent event) {
			if ("event_type_on_login".equals(event.getEventType())) {
				loadUrl(getUrl());
			} else if ("event_type_on_exit_second_web_browser".equals(event.getEventType())) {
				finish();
			}
		}
	}

}
