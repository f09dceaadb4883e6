/*
 * Serves as the common base for the reader's screens, tying each activity to TBS page tracking, a
 * broadcast messenger and an EventBus subscriber that are created in onCreate and released in
 * onDestroy. Broadcasts reach mOnBroadcastReceiveListener, which drops them once the activity is
 * finishing, lets onReceiveBroadcastInner handle type 8 by finishing, and forwards every other
 * type to the onReceiveBroadcast hook. A go-home ReadEvent finishes every subclass except the one
 * whose class name is MainActivity. It also gates all key and touch input through mIsAllowEvent
 * and offers helpers for the action bar, the title bar and translucent system bars.
 */
package com.taobao.reader.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.widget.actionbar.ActionBar;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.AndroidUtil;
import unnamed.BroadcastMessenger;
import unnamed.EventBus;
import unnamed.EventSubscriber;
import unnamed.ExtendedBroadcastMessenger;
import unnamed.ReadEvent;
import unnamed.ReaderRuntime;
import unnamed.ReaderUtils;

public class BaseActivity extends FragmentActivity {

	public static final int MENU_ID_EXIT = 1;
	public static final int MENU_ID_HELP = 2;
	public static final int MENU_ID_SUGGEST = 3;
	public static final int MENU_ID_ACCOUNT = 4;
	public static final int MENU_ID_UPLOAD = 5;
	public static final int MENU_ID_NOTE = 6;
	
	/**
	 * Set only by an initActionBar overload; stays null until one runs, or if the layout lacks the
	 * requested view.
	 */
	protected ActionBar mActionBar;

	// screen off time out
	public static final int DEFAULT_SCREEN_OFF_TIMEOUT = 2 * 60 * 1000;// 2 minutes
	public static final String SYSTEM_OLD_SCREEN_OFF_TIMEOUT = "system_old_screen_off_timeout";
	

	/**
	 * Starts true, so the activity reads as paused until its first onResume clears it; onPause
	 * sets it again.
	 */
	protected boolean mIsPause = true;
	// 是否容许处理事件
	protected boolean mIsAllowEvent = true;

	private ExtendedBroadcastMessenger mBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Density is adjusted before super.onCreate, and again in onConfigurationChanged and
		// onResume, so it is reapplied whenever the screen is created, returns, or its
		// configuration changes.
		ReaderUtils.adjustDisplayDensity(getApplicationContext());
		super.onCreate(savedInstanceState);
		ReaderRuntime.getInstance().init(getApplicationContext());
		
		TBS.Page.enterPageByName(this.getClass().getName());
		
		// 8: finish-all broadcast, always registered
		mBroadcastManager = new ExtendedBroadcastMessenger(this, regesterBroadcast() | 8);
		mBroadcastManager.setListener(mOnBroadcastReceiveListener);				
		// Paired with the unregister in onDestroy; the subscriber calls finish from its
		// main-thread callback.
		EventBus.getDefault().register(mMainThreadSubscriber);
	}
	
	/**
	 * Subclasses return the broadcast types they want delivered to onReceiveBroadcast; type 8 is
	 * added regardless.
	 */
	protected int regesterBroadcast() {
	    return 0;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		ReaderUtils.adjustDisplayDensity(getApplicationContext());
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		// Pushes the current title back through the setTitle override so the title bar TextView
		// shows it once the layout exists.
		setTitle(getTitle());

		ReaderUtils.adjustDisplayDensity(getApplicationContext());
		mIsPause = false;

		TBS.Page.enterPage(this.getClass().getName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		mIsPause = true;
		TBS.Page.leavePage(this.getClass().getName());
		super.onPause();
	}

	@Override
	protected void onDestroy() {
        // Each resource is released at most once and nulled, so the following checks skip work
        // already done.
        if (mBroadcastManager != null) {
            mBroadcastManager.release();
            mBroadcastManager = null;
        }
        if (mMainThreadSubscriber != null) {
            EventBus.getDefault().unregister(mMainThreadSubscriber);
            mMainThreadSubscriber = null;
        }
        
		TBS.Page.resetPage(this.getClass().getName());
		super.onDestroy();
	}
	
	public boolean isPause() {
		return mIsPause;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// With events disallowed the method returns true, consuming the key without any view
		// receiving it; dispatchTouchEvent does the same for touches.
		return (!mIsAllowEvent ? true : super.dispatchKeyEvent(event));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return (!mIsAllowEvent ? true : super.dispatchTouchEvent(ev));
	}

	public void setAllowEvent(boolean isAllow) {
		mIsAllowEvent = isAllow;
	}

	/**
	 * Called only for types onReceiveBroadcastInner did not handle, and only while the activity is
	 * not finishing.
	 */
	protected void onReceiveBroadcast(int type, Intent intent){};
	
	
    /**
     * Returns true only for type 8, after calling finish; any other type returns false and is
     * forwarded to the hook.
     */
    private boolean onReceiveBroadcastInner(int type, Intent intent) {
        boolean processed = false;
        switch (type) {
        case 8:
            finish();
            processed = true;
        }
        
        return processed;
    }

    private EventSubscriber mMainThreadSubscriber = new EventSubscriber() {
        @Override
        public void onEventMainThread(ReadEvent event) {
            if("event_type_go_home".equals(event.getEventType())) {
                // Compares the exact runtime class name, so only MainActivity itself survives the
                // go-home event.
                if(!BaseActivity.this.getClass().getName().equals("com.taobao.reader.ui.MainActivity")) {
                    finish();
                }
            } 
        };
    };
    
    private final BroadcastMessenger.MessageListener mOnBroadcastReceiveListener = new BroadcastMessenger.MessageListener() {
		@Override
		public void onMessage(int what, Intent intent) {
			// A message arriving after finishing has begun is dropped entirely, type 8 included.
			if (!isFinishing()) {
				if(!onReceiveBroadcastInner(what, intent)) {
					onReceiveBroadcast(what, intent);
				}
			}
		}
	};

	/**
	 * 供主界面使用，传递参数和点击事件监听
	 * 
	 * @param title
	 * @param leftAction
	 * @param rightAction
	 * @param listener
	 */
	public void initActionBar(String title, ActionBar.Action leftAction, ActionBar.Action rightAction, View.OnClickListener listener) {
		// If the layout has no view with this id, mActionBar becomes null and nothing else is
		// configured.
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		if (mActionBar != null) {
			mActionBar.setTitle(title);
			if (leftAction != null) {
				mActionBar.setLeftAction(leftAction);
			}
			if (rightAction != null) {
				// The right action is removed and then added again on every call.
				mActionBar.removeAction(rightAction);
				mActionBar.addAction(rightAction);
			}
			mActionBar.setTitleBarListener(listener);
		}
	}

	/**
	 * Same as the previous overload, but looks up the action bar under a caller-supplied view id.
	 */
	public void initActionBar(String title, ActionBar.Action leftAction, ActionBar.Action rightAction, View.OnClickListener listener, int actionBarId) {
		mActionBar = (ActionBar) findViewById(actionBarId);
		if (mActionBar != null) {
			mActionBar.setTitle(title);
			if (leftAction != null) {
				mActionBar.setLeftAction(leftAction);
			}
			if (rightAction != null) {
				mActionBar.removeAction(rightAction);
				mActionBar.addAction(rightAction);
			}
			mActionBar.setTitleBarListener(listener);
		}
	}
	

	public void initActionBar(String title, ActionBar.Action leftAction, ActionBar.Action[] rightAction, View.OnClickListener listener) {
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(title);
		if (leftAction != null) {
			mActionBar.setLeftAction(leftAction);
		}
		
		// A null or empty array adds no right actions, and null entries inside the array are
		// skipped.
		if (rightAction != null && rightAction.length > 0) {
			for(ActionBar.Action action : rightAction) {
				if(action != null) {
					mActionBar.removeAction(action);
					mActionBar.addAction(action);
				}
			}
		}
		mActionBar.setTitleBarListener(listener);
	}

	public ActionBar getBaseActionBar() {
		return mActionBar;
	}

	/**
	 * 删除某个action按钮
	 * 
	 * @param action
	 */
	public void removeAction(ActionBar.Action action) {
		// Does nothing when either the action or the action bar is null.
		if (action != null && mActionBar != null)
			mActionBar.removeAction(action);
	}

	/**
	 * 设置ActionBar标题的标题
	 * 
	 * @param title
	 */
	private void setTitleBarTitle(CharSequence title) {
		// Shared by both setTitle overrides; does nothing when the layout has no title TextView.
		TextView tvTitle = (TextView) findViewById(R.id.textview_titlebar_title);
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	public void setTitleBarShow(int visibility) {
		final View titleBar = findViewById(R.id.include_title_bar);
		if (titleBar != null) {
			// Any value other than VISIBLE, INVISIBLE included, is mapped to GONE.
			titleBar.setVisibility((visibility == View.VISIBLE ? View.VISIBLE : View.GONE));
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		setTitleBarTitle(title);
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		// getTitle is read after super.setTitle has resolved the resource id to text.
		setTitleBarTitle(getTitle());
	}

	public void onTitleBarBack(View v) {
		TBS.Adv.trackControl(CT.Button, "back");
		// A subclass whose onTitleBarClick returns true keeps the keyboard up and the activity
		// open.
		if (!onTitleBarClick()) {
			AndroidUtil.hideSoftKeyboard(this);
			AndroidUtil.finishActivity(this);
		}
	}

	@Override
	public void onBackPressed() {
		// Unlike onTitleBarBack, back always hides the keyboard and finishes without consulting
		// onTitleBarClick.
		AndroidUtil.hideSoftKeyboard(this);
		AndroidUtil.finishActivity(this);
	}

	protected void expandTitleBarItemClickArea() {
		View childVip = findViewById(R.id.btn_title_show_vip_only);
		View childAll = findViewById(R.id.btn_title_show_all);
		View parent = findViewById(R.id.ll_titlebar);
		Rect r = new Rect();
		// getHitRect gives the child's bounds in parent coordinates; the shifted rectangle is the
		// area the parent's TouchDelegate routes to the child, e.g. bounds (100,10,200,50) become
		// (150,15,200,55).
		childAll.getHitRect(r);
		r.bottom += 5;
		r.top += 5;
		r.left += 50;
		parent.setTouchDelegate(new TouchDelegate(r, childAll));

		r = new Rect();
		childVip.getHitRect(r);
		r.bottom += 5;
		r.top += 5;
		parent.setTouchDelegate(new TouchDelegate(r, childVip));
	}

	/**
	 * 点击title的时候触发<br>
	 * 子类可复写
	 * 
	 * @return true 表示相应事件已被处理，false为未被处理，子类可复写
	 */
	protected boolean onTitleBarClick() {
		return false;
	}

	/**
	 * 设置是否使用半透明状态栏
	 */
	@TargetApi(19)
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = 1 << 26; // WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets only the one flag bit and AND with its complement clears only it, leaving
			// all other window flags unchanged.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// The changed flags take effect only once the modified params are written back to the
		// window.
		win.setAttributes(winParams);
	}

	/**
	 * 设置是否使用半透明导航栏
	 */
	@TargetApi(19)
	protected void setTranslucentNavigation(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = 1 << 27; // WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 获取顶部系统状态栏的高度，目前始终返回0
	 */
	public int getSystenBarHight() {
		return 0;
	}
}
