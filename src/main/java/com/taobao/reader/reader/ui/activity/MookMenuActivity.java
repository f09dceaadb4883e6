/*
 * Shows the menu for one mook item, whose id arrives as a long intent extra. init builds a
 * MookMenuPresenter and a MookLoader that reports to it, then starts loading. init runs on create
 * and again on each new intent, and first releases the previous presenter and destroys the
 * previous loader. onResume retries a failed load and refreshes the presenter.
 */
package com.taobao.reader.reader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taobao.reader.R;
import com.taobao.reader.magazine.MookLoader;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.AndroidUtil;
import unnamed.BookInfo;
import unnamed.MookMenuPresenter;

public class MookMenuActivity extends BaseActivity {

    /**
     * 宝贝Id
     */
    public static final String EXTRA_MOOK_ITEM_ID = "extra-auctionId";

    /**
     * 管理者
     */
    private MookMenuPresenter mMgr;

    /**
     * 加载书籍详情信息
     */
    private MookLoader mMookLoader;

    /**
     * 启动MookMenu页面
     * 
     * @param ctx
     * @param mookItemId
     */
    public final static void startMookMenuActivity(Context ctx, long mookItemId) {
        Intent intent = new Intent(ctx, MookMenuActivity.class);
        intent.putExtra(EXTRA_MOOK_ITEM_ID, mookItemId);
        AndroidUtil.startActivity(ctx, intent, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mook_menu);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Retries only after a loader error; a loader that is still running or has finished is
        // left alone.
        if (mMookLoader != null && mMookLoader.isErrorOccur()) {
            mMookLoader.startLoad();
        }

        if (mMgr != null) {
            mMgr.refresh();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released here and when init replaces it.
        if (mMgr != null) {
            mMgr.release();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before init, or init would read the item id that first started the
        // activity.
        setIntent(intent);
        init();
    }

    private void init() {

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives the string "-1", which is still tracked and loaded like any
            // other id.
            String auctionId = "" + intent.getLongExtra(EXTRA_MOOK_ITEM_ID, -1);
            TBS.Adv.trackControl(CT.Button, "MookMenuOpen", "auctionId=" + auctionId);
            BookInfo bookDO = new BookInfo();
            bookDO.setItemId(auctionId);

            if (mMgr != null) {
                mMgr.release();
            }
            if (mMookLoader != null) {
                mMookLoader.destroy();
            }
            mMgr = new MookMenuPresenter(this, auctionId);
            mMookLoader = new MookLoader(this, bookDO, null, mMgr);
            mMookLoader.startLoad();

        }

    }

}
