/*
 * Shows the book list of one topic: startTopicActivity packs the topic id and an optional title
 * into the intent, onCreate reads them back, and createMallMgr builds a single TopicListController
 * over the page's pull-to-refresh list with a BannerListAdapter. The back key is first offered to
 * that controller's own back stack, and the activity closes only when nothing was popped.
 */
package com.taobao.reader.ui.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;

import unnamed.AndroidUtil;
import unnamed.BannerListAdapter;
import unnamed.BaseMallLoader;
import unnamed.TopicData;
import unnamed.TopicListController;

/**
 * 专题页面
 *
 */
public class TopicActivity extends BaseMallActivity<TopicData>{
	private long mTopicId;
	private String mTopicName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmall_topic);
		
		Intent intent = getIntent();
		if (intent != null){
			setTitle(intent);		
			// A missing id reads as 0, which createMallMgr treats as no topic and answers with
			// null.
			mTopicId = intent.getLongExtra("extra-id", 0L);
		}
		
	}
	
	@Override
	public void onBackPressed() {
		if (!((TopicListController) mMallMgr).popBackStack()){
			super.onBackPressed();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	protected BaseMallLoader<TopicData> createMallMgr() {
		if (mTopicId <= 0) return null;
		if (mMallMgr == null){
			PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.lv_mall_topic);
			mMallMgr = new TopicListController(this,mTopicId, listView, new BannerListAdapter(this, 
					R.layout.bookmall_topic_item));
		}
		return mMallMgr;
	}
	
	public static final void startTopicActivity(Context c, String title, long id){
		// Non-positive ids are dropped without starting anything, matching the check in
		// createMallMgr.
		if (id <= 0 ) return;
		Intent intent = new Intent(c, TopicActivity.class);
		intent.putExtra("extra-id", id);
		if (!TextUtils.isEmpty(title)){
			intent.putExtra("extra-title", title);
		}
		AndroidUtil.startActivity(c, intent, true);
	}
	
	private void setTitle(android.content.Intent intent) {
		if (intent != null) {
			mTopicName = intent.getStringExtra("extra-title");
			if (!TextUtils.isEmpty(mTopicName)) {
				setTitle(mTopicName);
			}
		}
	}
	
}
