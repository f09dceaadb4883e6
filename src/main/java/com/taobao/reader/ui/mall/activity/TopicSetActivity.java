/*
 * Topic-set screen whose loader, TopicSetController, fills the pull-to-refresh list from
 * bookmall_topic_set.
 */
package com.taobao.reader.ui.mall.activity;

import android.os.Bundle;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;

import unnamed.BaseMallLoader;
import unnamed.TopicSetController;
import unnamed.TopicSetData;

/**
 * 专题集
 * 
 */
public class TopicSetActivity extends BaseMallActivity<TopicSetData> {	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmall_topic_set);		  
	}


	@Override
	protected BaseMallLoader<TopicSetData> createMallMgr() {	  
		// The list view is looked up here, so this method relies on being called after
		// setContentView in onCreate; earlier, findViewById would return null.
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.lv_mall_topic);
		return new TopicSetController(this, listView);
	}

}
