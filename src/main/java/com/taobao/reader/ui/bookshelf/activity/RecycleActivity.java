/*
 * Shows the recycle bin screen and keeps its RecycleManager, built with the shared downloader,
 * refreshed. Refreshes happen on each resume and on two broadcast ids, but only when the network
 * or, for a mount event, external storage is available, and for broadcasts only while the activity
 * is not paused.
 */
package com.taobao.reader.ui.bookshelf.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taobao.reader.R;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.reader.ui.bookshelf.manager.RecycleManager;
import com.taobao.statistic.TBS;

import unnamed.AndroidUtil;
import unnamed.ReaderRuntime;

/**
 * 回收站
 * 
 */
public class RecycleActivity extends BaseActivity {

    private RecycleManager mRecycleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookshelf_recycle_activity);
        mRecycleManager = new RecycleManager(this, ReaderRuntime.getInstance().getDownloader());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mRecycleManager != null) {
            // Refreshes on every return to the screen, skipped when offline.
            if (AndroidUtil.isNetworkAvailable(getApplicationContext())) {
                mRecycleManager.refresh();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mRecycleManager != null) {
            // Dropping the reference makes the null checks in the broadcast handler skip any later
            // refresh.
            mRecycleManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Records the page exit and finishes directly instead of calling the base onBackPressed.
        TBS.Page.goBack();
        finish();
    }

    @Override
    protected int regesterBroadcast() {
        return 20;
    }

    @Override
    protected void onReceiveBroadcast(int broadCastId, Intent data) {
        super.onReceiveBroadcast(broadCastId, data);
        // Broadcast 4 refreshes when visible and online; broadcast 16 carries a media action,
        // where eject only shows a toast and mount refreshes when external storage is available.
        switch (broadCastId) {
            case 4:
                if (mRecycleManager != null && !isPause() && AndroidUtil.isNetworkAvailable(getApplicationContext())) {
                    mRecycleManager.refresh();
                }
                break;
            case 16:
                String strAction = data.getAction();
                if (Intent.ACTION_MEDIA_EJECT.equals(strAction)) {
                    AndroidUtil.showToast(getApplicationContext(), R.string.sdcard_unmounted, 0);
                } else if (Intent.ACTION_MEDIA_MOUNTED.equals(strAction)) {
                    if (mRecycleManager != null && !isPause() && AndroidUtil.isExternalStorageAvailable()) {
                        mRecycleManager.refresh();
                    }
                }
                break;
            default:
                break;
        }
    }
}
