/*
 * Shows the user's note summaries. The base mall activity gets its loader from createMallMgr, a
 * controller that fills the notes list through a summary adapter; this class only sets the layout
 * and title.
 */
package com.taobao.reader.ui.user.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.reader.ui.mall.activity.BaseMallActivity;
import com.taobao.reader.user.dataobject.UserNoteSummaryDO;

import unnamed.BaseMallLoader;
import unnamed.NoteSummaryAdapter;
import unnamed.UserNotesController;

public class UserNoteSummaryActivity extends
        BaseMallActivity<UserNoteSummaryDO> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_note_summary_activity);
        init();
    }

    private void init() {
        setTitle(getResources().getString(R.string.user_notes_title));
    }

    @Override
    public void onResume() {
        super.onResume();
        
       
    }

    public void onDestory() {
        super.onDestroy();
    }
    
    /*
     * 在第二次直接创建UserNoteSummaryActivity不调用onCreate方法
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the title is reapplied for the new intent; the controller and list are not rebuilt
        // here.
        init();
    }

    @Override
    protected BaseMallLoader<UserNoteSummaryDO> createMallMgr() {
        PullToRefreshListView listView = (PullToRefreshListView)findViewById(R.id.lv_my_notes);
        // findViewById finds the list only once the layout set in onCreate is in place. The
        // adapter builds rows from the summary item layout.
        return new UserNotesController(this,listView,new NoteSummaryAdapter(this, R.layout.user_note_summary_item));
    }
}
