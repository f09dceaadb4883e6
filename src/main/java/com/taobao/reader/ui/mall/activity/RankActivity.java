/*
 * Shows one ranking list. The rank id, an optional rank type and the title are read from the
 * intent on create and on each new intent. createMallMgr builds a SpecialRankListController with a
 * RankBookAdapter that receives the rank type. When no type is passed, it is looked up from the id
 * in a fixed table, and the filter buttons switch the controller's VIP-only mode.
 */
package com.taobao.reader.ui.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import unnamed.AndroidUtil;
import unnamed.BaseMallLoader;
import unnamed.RankBookAdapter;
import unnamed.RankData;
import unnamed.SpecialRankListController;

/**
 * 排行、分类
 */
public class RankActivity extends BaseMallActivity<RankData> {
    private long mRankId;
    /**
     * -1 means no type; it reaches the adapter unchanged when the id is not in mTypeMap.
     */
    private int mRankType = -1;

    // 未指定类型时，按排行ID映射到排行类型
    private final Map<Long, Integer> mTypeMap = new HashMap<Long, Integer>() {
        private static final long serialVersionUID = 1L;
        {
            put(-201L, 1);
            put(-203L, 3);
            put(-202L, 2);
            put(-205L, 5);

            put(-101L, 1001);
            put(-103L, 1003);
            put(-102L, 1002);
        };
    };

    /**
     * Always puts a type; a caller that has none can pass -1 to fall back to mTypeMap.
     */
    public static final void startRankActivity(Context ctx, String name, long id, int type) {
        Intent intent = new Intent(ctx, RankActivity.class);
        intent.putExtra(BaseMallActivity.EXTRA_ID, id);
        intent.putExtra(BaseMallActivity.EXTRA_TYPE, type);
        intent.putExtra(BaseMallActivity.EXTRA_TITLE, name);
        AndroidUtil.startActivity(ctx, intent, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.bookmall_rank);
        init(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    public void onDestory() {
        setTitle("");
        super.onDestroy();
    }
    

    @Override
    public void onNewIntent(Intent intent) {
        // init runs before super.onNewIntent, so the rebuilt controller sees the new id and type.
        init(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected BaseMallLoader<RankData> createMallMgr() {
        PullToRefreshListView mCurrentView = (PullToRefreshListView) findViewById(R.id.lv_mall_rank);
        return new SpecialRankListController(this, mRankId, mCurrentView, new RankBookAdapter(
                this, R.layout.mall_booklist_item, mRankType, 520, true));

    }

    private void init(Intent intent) {
        if (intent != null) {
            mRankId = intent.getLongExtra(EXTRA_ID, 0);
            mRankType = intent.getIntExtra(EXTRA_TYPE, -1);
            // Example: with EXTRA_TYPE absent and EXTRA_ID -203, the type becomes 3; an id not in
            // the table leaves -1.
            if (mRankType == -1) {
                if (mTypeMap.containsKey(mRankId)) {
                    mRankType = mTypeMap.get(mRankId);
                }
            }
            final String name = intent.getStringExtra(EXTRA_TITLE);
            // An empty or missing title keeps the current one, so a new intent without a name
            // leaves the previous title.
            if (!TextUtils.isEmpty(name)) {
                setTitle(name);
            }
        }
    }
    
    @Override
    public void onTitleBarBack(View view) {
        super.onTitleBarBack(view);
    }
    
    @Override
    public void onShowAllClick(View button) {
        super.onShowAllClick(button);
        // The cast relies on createMallMgr returning a SpecialRankListController. Show-all turns VIP-only
        // off and VIP-only turns it on.
        SpecialRankListController mgr = (SpecialRankListController) mMallMgr;
        if (mgr != null) {
            mgr.disableVipOnly();
        }
    }
    
    @Override
    public void onShowVipClick(View button) {
        super.onShowVipClick(button);
        SpecialRankListController mgr = (SpecialRankListController) mMallMgr;
        if (mgr != null) {
            mgr.enableVipOnly();
        }
    }

}
