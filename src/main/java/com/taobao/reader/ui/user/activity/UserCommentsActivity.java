/*
 * Lists the user's comments. The layout supplies a pull-to-refresh list, and createMallMgr pairs
 * it with a MyCommentsController and an ItemListAdapter using the comment item layout. init only
 * sets the title and runs again on each new intent.
 */
package com.taobao.reader.ui.user.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.reader.ui.mall.activity.BaseMallActivity;

import unnamed.BaseMallLoader;
import unnamed.CommentListData;
import unnamed.ItemListAdapter;
import unnamed.MyCommentsController;

public class UserCommentsActivity extends BaseMallActivity<CommentListData> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_comments_activity);
		init();
	}

	private void init() {
		setTitle(getResources().getString(R.string.user_comments_title));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onDestory() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Resets the title when an existing instance receives a new intent.
		init();
	}
	
	@Override
	protected BaseMallLoader<CommentListData> createMallMgr() {
		// findViewById finds lv_my_comments only after setContentView has run.
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.lv_my_comments);

		return new MyCommentsController(this, listView,
				new ItemListAdapter(this, R.layout.user_comment_item));
	}
}
