/*
 * Lists the books under one tag: the String tag id from EXTRA_ID goes to a TagBookListController,
 * which fills the pull-to-refresh list through a RankBookAdapter. The title is read from
 * EXTRA_TITLE on each resume, and the show-all and VIP-only buttons switch the controller's
 * VIP-only mode.
 */
package com.taobao.reader.ui.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;

import unnamed.AndroidUtil;
import unnamed.BaseMallLoader;
import unnamed.BookListData;
import unnamed.RankBookAdapter;
import unnamed.TagBookListController;

/** 
 * 标签图书列表
 */
public class BookTagBooksActivity extends BaseMallActivity<BookListData> {
	private String mTagId;
	
	public static void startBookTagActivity(Context ctx, String tagId, String name, int bookNum) {
		Intent intent = new Intent(ctx, BookTagBooksActivity.class);
		// EXTRA_ID holds a String on this screen, so it must be read back with getStringExtra
		// rather than getLongExtra.
		intent.putExtra(BaseMallActivity.EXTRA_ID, tagId);
		intent.putExtra(BaseMallActivity.EXTRA_TITLE, name);
		AndroidUtil.startActivity(ctx, intent, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmall_tagbooks);
		Intent intent = getIntent();
		if (intent != null){
			// Read in onCreate, which runs before BaseMallActivity's onPostCreate builds the
			// loader from it.
			mTagId = intent.getStringExtra(EXTRA_ID);
			if (mTagId == null){
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
        Intent intent = getIntent();
        if (intent != null) {
            final String name = intent.getStringExtra(EXTRA_TITLE);
            // The title is applied again on every resume from the current intent.
            setTitle(name);
        }
	}

	@Override
	protected BaseMallLoader<BookListData> createMallMgr() {
		PullToRefreshListView mCurrentView = (PullToRefreshListView) findViewById(R.id.lv_mall_tag_books);
		// The list view is looked up only when the loader is built, after setContentView, so the
		// layout must contain lv_mall_tag_books.
		return new TagBookListController(this, mCurrentView, new RankBookAdapter(this, R.layout.mall_booklist_item, -1, 570, true), mTagId);
	}
	
	@Override
	public void onShowAllClick(View button) {
		super.onShowAllClick(button);
		// The cast relies on createMallMgr always returning a TagBookListController. Show-all stops
		// load-more and VIP-only starts it.
		TagBookListController mgr = (TagBookListController)mMallMgr;
		if (mgr != null) {
			mgr.disableVipOnly();
		}
	}

	@Override
	public void onShowVipClick(View button) {
		super.onShowVipClick(button);
		TagBookListController mgr = (TagBookListController)mMallMgr;
		if (mgr != null) {
			mgr.enableVipOnly();
		}
	}

}
