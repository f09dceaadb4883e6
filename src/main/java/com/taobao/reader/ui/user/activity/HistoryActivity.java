/*
 * Shows the reading history in a list. onCreate builds a UserHistoryView and hands it the
 * ListView, so that view fills and refreshes the list from then on. The activity registers for
 * broadcast id 4, and on receiving it refreshes only when the activity is not paused and the
 * network is available. onDestroy releases the view and clears the field, so a broadcast that
 * arrives late skips the refresh.
 */
package com.taobao.reader.ui.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.taobao.reader.R;
import com.taobao.reader.ui.BaseActivity;

import unnamed.AndroidUtil;
import unnamed.UserHistoryView;

public class HistoryActivity extends BaseActivity {
    private UserHistoryView mHistoryManager;

    private ListView mHistoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_history);
        // 加载控件
        mHistoryManager = new UserHistoryView(this);
        // This must run after setContentView; before that call findViewById finds no ListView, and
        // setListView would be given null.
        mHistoryList = (ListView) findViewById(R.id.lv_read_history);
        mHistoryManager.setListView(mHistoryList);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mHistoryManager != null) {
            mHistoryManager.release();
            // Clearing the field makes the null check in onReceiveBroadcast skip any refresh after
            // release.
            mHistoryManager = null;
        }
        super.onDestroy();
    }

    @Override
    protected int regesterBroadcast() {
        // This id is the only one that onReceiveBroadcast acts on, through case 4.
        return 4;
    }

    @Override
    protected void onReceiveBroadcast(int broadCastId, Intent intent) {
        super.onReceiveBroadcast(broadCastId, intent);
        switch (broadCastId) {
            case 4:
                // The refresh is skipped while paused or offline, so a broadcast in that state is
                // dropped rather than queued.
                if (mHistoryManager != null && !isPause() && AndroidUtil.isNetworkAvailable(getApplicationContext()))
                    mHistoryManager.refresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTitleBarBack(View view) {
        super.onTitleBarBack(view);
        // 动画
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super so the close uses the same slide-out animation as the
        // title-bar back button.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
