/*
 * Lists the books of one category. The long id and the title are read from the intent on create,
 * on each new intent and on every resume. createMallMgr builds a CategoryController on the
 * pull-to-refresh list with a RankBookAdapter.
 */
package com.taobao.reader.ui.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;

import unnamed.AndroidUtil;
import unnamed.BaseMallLoader;
import unnamed.CategoryController;
import unnamed.CategoryData;
import unnamed.RankBookAdapter;

/**
 * 分类图书列表
 */
public class CategoryActivity extends BaseMallActivity<CategoryData> {

    private long mCategoryId;
    
    /**
     * An id of zero or below starts nothing, so this screen is only launched with a category.
     */
    public static final void startCategoryActivity(Context ctx, String name, long id) {
        if (id > 0) {
            Intent intent = new Intent(ctx, CategoryActivity.class);
            intent.putExtra(EXTRA_TITLE, name);
            intent.putExtra(EXTRA_ID, id);
            AndroidUtil.startActivity(ctx, intent, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.bookmall_category);
        init(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        // init runs before super.onNewIntent, whose loadData builds the new controller from the
        // updated mCategoryId.
        init(intent);
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected BaseMallLoader<CategoryData> createMallMgr() {
        // A new adapter is constructed every time the loader is rebuilt.
        final PullToRefreshListView mCurrentView = (PullToRefreshListView) findViewById(R.id.reader_pr_gv_mall_category_detail);
        return new CategoryController(this, mCategoryId, mCurrentView,
                new RankBookAdapter(this, R.layout.mall_booklist_item, 100007, 500, true));
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // This rereads getIntent() on every resume. onNewIntent here calls setIntent, so
        // the values come from the latest intent delivered to the activity.
        init(getIntent());
    }
    
    private void init(Intent intent) {
        if (intent != null) {
            // A missing id reads as 0.
            mCategoryId = intent.getLongExtra(EXTRA_ID, 0);
            final String name = intent.getStringExtra(EXTRA_TITLE);
            setTitle(name);
        }
    }

}
