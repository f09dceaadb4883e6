/*
 * Base activity for the Mook screens that ties each lifecycle step to display-density adjustment,
 * TBS page tracking and a broadcast listener. onCreate creates an ExtendedBroadcastMessenger for
 * the bit mask from registerBroadcast() plus 8. Its listener passes each message first to the
 * private handler, which finishes the activity on 8, and otherwise to the overridable
 * onReceiveBroadcast. The messenger is released in onDestroy, and the TBS enter, leave and reset
 * calls follow onCreate, onResume, onPause and onDestroy. Title-bar back and the back key both
 * hide the keyboard and finish with a slide animation, and setTitle also fills a custom title bar
 * when the layout has one.
 */
package com.taobao.reader.ui.mook.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.AndroidUtil;
import unnamed.BroadcastMessenger;
import unnamed.ExtendedBroadcastMessenger;
import unnamed.ReaderRuntime;
import unnamed.ReaderUtils;

/**
 * Mook相关Activity的基类
 */
public class BaseMookFragmentActivity extends FragmentActivity {

    /**
     * 为activity传递的title参数
     */
    public static final String EXTRA_TITLE = "extra-title";

    /**
     * 为activity传递的类型type参数
     */
    public static final String EXTRA_TYPE = "extra-type";

    /**
     * 为activity传递的id参数
     */
    public static final String EXTRA_ID = "extra-id";

    /**
     * Created in onCreate and set to null in onDestroy after release, so it is non-null only
     * between those two calls.
     */
    private ExtendedBroadcastMessenger mBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses call super.onCreate before setContentView, so the density is adjusted before
        // their layouts are inflated.
        ReaderUtils.adjustDisplayDensity(getApplicationContext());
        ReaderRuntime.getInstance().init(getApplicationContext());

        // The page name is the runtime class name, so each subclass is tracked as its own page.
        TBS.Page.enterPageByName(getClass().getName());

        // 始终监听广播8，收到后结束当前Activity
        mBroadcastManager = new ExtendedBroadcastMessenger(this,
                registerBroadcast() | 8);
        mBroadcastManager.setListener(mOnBroadcastReceiveListener);
    }

    /**
     * Returns true when the broadcast was consumed here, which keeps it from reaching
     * onReceiveBroadcast; only id 8 is consumed.
     */
    private boolean onReceiveBroadcastInner(int broadCastId, Intent intent) {
        switch (broadCastId) {
            case 8:
                this.finish();
                return true;

            default:
                break;
        }
        return false;
    }

    /**
     * 子类重载该方法以实现自定义广播的处理
     *
     * @param broadCastId 广播ID
     * @param intent      广播携带的数据
     */
    protected void onReceiveBroadcast(int broadCastId, Intent intent) {
    }

    private final BroadcastMessenger.MessageListener mOnBroadcastReceiveListener
            = new BroadcastMessenger.MessageListener() {

        @Override
        public void onMessage(int broadCastId, Intent intent) {
            // Messages that arrive after finish() has been called are dropped, so neither this
            // class nor a subclass reacts on a closing activity.
            if (!isFinishing()) {
                boolean isHandledInner = onReceiveBroadcastInner(broadCastId, intent);
                if (!isHandledInner) {
                    onReceiveBroadcast(broadCastId, intent);
                }
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The density is readjusted before the superclass processes the new configuration.
        ReaderUtils.adjustDisplayDensity(getApplicationContext());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        ReaderUtils.adjustDisplayDensity(getApplicationContext());

        TBS.Page.enterPage(getClass().getName());
        super.onResume();
    }

    @Override
    protected void onPause() {
        TBS.Page.leavePage(getClass().getName());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mBroadcastManager != null) {
            mBroadcastManager.release();
            mBroadcastManager = null;
        }

        TBS.Page.resetPage(getClass().getName());
        super.onDestroy();
    }


    /**
     * 子类重载，并修改返回值，以增加需要监听的广播
     *
     * @return 广播类型常量的组合
     */
    protected int registerBroadcast() {
        return 0;
    }

    /**
     * Unlike onBackPressed, this also records a TBS button event labelled back before closing.
     */
    public void onTitleBarBack(View v) {
        TBS.Adv.trackControl(CT.Button, "back");
        AndroidUtil.hideSoftKeyboard(this);
        AndroidUtil.finishActivity(this);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * super is not called, so hiding the keyboard, finishing and the slide-right transition fully
     * replace the default back handling.
     */
    @Override
    public void onBackPressed() {
        AndroidUtil.hideSoftKeyboard(this);
        AndroidUtil.finishActivity(this);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * 调用{@link #setTitle(CharSequence)}时，将调用该方法来设置自定标题栏(如果存在的话)
     */
    private void setTitleBarTitle(CharSequence title) {
        // Layouts without this id return null, and then only the window title set by
        // super.setTitle changes.
        TextView tvTitle = (TextView) findViewById(R.id.textview_titlebar_title);

        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /* 重载以设置自定标题栏 */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        setTitleBarTitle(title);
    }
}
