/*
 * Base for the mall screens, where each subclass supplies a loader through createMallMgr and this
 * class drives that loader's life. The loader is built and started in onPostCreate and rebuilt on
 * every onNewIntent. It gets onStart and onStop on resume and pause, and reload when the activity
 * is destroyed. A registered broadcast rebuilds it when there is no loader or the last load
 * failed. The class also keeps the title-bar show-all and VIP-only buttons as a toggle pair and
 * plays a slide-right animation on back.
 */
package com.taobao.reader.ui.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.taobao.reader.R;
import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.BaseMallLoader;

public abstract class BaseMallActivity<D extends BaseDataDO> extends BaseActivity {
    public static final String EXTRA_ID = "extra-id";
    public static final String EXTRA_TITLE = "extra-title";
    public static final String EXTRA_TYPE = "extra-type";

    /**
     * Loader for the current screen; it stays null before onPostCreate and whenever createMallMgr
     * returns null, so every use checks it first.
     */
    protected BaseMallLoader<D> mMallMgr;

    /**
     * Set after the first load so that the next broadcast does not start a second load on top of
     * it.
     */
    private boolean mIsLoadInOnCreate;

    public void loadData() {
        // •当Activity存在于栈中时，如果重新启动该Activity，要刷新页面时
        if (mMallMgr != null) {
            // A previous loader only gets reload() before the field is overwritten by a new one
            // from createMallMgr.
            mMallMgr.reload();
        }
        // 初始化
        mMallMgr = createMallMgr();
        if (mMallMgr != null) {
            mMallMgr.startLoading();
        }
    }

    /**
     * May return null, as BookDetailActivity does when it has neither a BookInfo nor a positive
     * id; loadData then starts nothing.
     */
    protected abstract BaseMallLoader<D> createMallMgr();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass onCreate, so the content view and the fields read from the
        // intent are ready when createMallMgr looks them up.
        loadData();
        mIsLoadInOnCreate = true;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMallMgr != null) {
            mMallMgr.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMallMgr != null) {
            mMallMgr.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (mMallMgr != null) {
            mMallMgr.reload();
        }
        super.onDestroy();
    }

    @Override
    protected int regesterBroadcast() {
        return 4;
    }
    
    @Override
    protected void onReceiveBroadcast(int broadCastId, Intent data) {
        super.onReceiveBroadcast(broadCastId, data);
        // The first broadcast after onPostCreate is skipped and clears the flag. Later broadcasts
        // with the id from regesterBroadcast rebuild the loader only if none exists or hasError()
        // is true.
        if (mIsLoadInOnCreate) {
            mIsLoadInOnCreate = false;
        } else {
        	// •尚未加载或加载出错时，才刷新数据
            if (broadCastId == 4 && (mMallMgr == null || mMallMgr.hasError())) {
                loadData();
            }
        }
    }
    
    @Override
    public void onTitleBarBack(View view) {
        super.onTitleBarBack(view);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    /**
     * 隐藏VIP筛选按钮
     */
    protected void HideVipFilter() {
        Button btnVipOnly = (Button) this.findViewById(R.id.btn_title_show_vip_only);
        if (null != btnVipOnly) {
            btnVipOnly.setVisibility(View.GONE);
        }

        Button btnShowAll = (Button) this.findViewById(R.id.btn_title_show_all);
        if (null != btnShowAll) {
            btnShowAll.setVisibility(View.GONE);
        }

    }

    public void onShowAllClick(View button) {
        TBS.Adv.trackControl(CT.Button, "showall");
        // Disabling the pressed button and re-enabling the other keeps the pair as a toggle in
        // which the active filter cannot be clicked again.
        button.setEnabled(false);
        Button btnVipOnly = (Button) this.findViewById(R.id.btn_title_show_vip_only);
        if (null != btnVipOnly) {
            btnVipOnly.setEnabled(true);
        }
    }

    public void onShowVipClick(View button) {
        TBS.Adv.trackControl(CT.Button, "showviponly");
        button.setEnabled(false);
        Button btnShowAll = (Button) this.findViewById(R.id.btn_title_show_all);
        if (null != btnShowAll) {
            btnShowAll.setEnabled(true);
        }
    }
}
