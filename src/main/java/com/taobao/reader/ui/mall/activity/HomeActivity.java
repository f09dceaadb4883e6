/*
 * Mall home screen with four entries for search, rankings, topics and categories. Each click is
 * logged to TBS before the matching screen opens. Its data comes from the MallHomePage loader,
 * which createMallMgr returns to the base class. When hosted as a tab of ReaderHomeActivity, it
 * registers a tab listener that reloads data each time the mall tab is selected again. Back
 * presses go to a BackExitManager.
 */
package com.taobao.reader.ui.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taobao.reader.R;
import com.taobao.reader.ui.ReaderHomeActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.AndroidUtil;
import unnamed.BackExitManager;
import unnamed.BannerCardData;
import unnamed.BaseMallLoader;
import unnamed.MallHomePage;

/**
 * Mall主页
 * 
 */
public class HomeActivity extends BaseMallActivity<BannerCardData> implements View.OnClickListener {
	private BackExitManager mExitProxy;
	/**
	 * The first mall-tab event arrives right after this activity is created for that tab, so it
	 * only clears this flag; later selections call loadData.
	 */
	private boolean mIsFirstLoad = true;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmall_home);

		mExitProxy = new BackExitManager(this);

		findViewById(R.id.rl_mall_home_rank).setOnClickListener(this);
		findViewById(R.id.rl_mall_home_topic).setOnClickListener(this);
		findViewById(R.id.rl_mall_home_category).setOnClickListener(this);
		findViewById(R.id.tv_mall_home_search).setOnClickListener(this);
		
		addTabChangeListener();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
			case R.id.tv_mall_home_search:// 搜索
				TBS.Adv.trackControl(CT.Button, "homesearch");
				Intent intent = new Intent(this, SearchActivity.class);
				AndroidUtil.startActivity(this, intent, false);
				break;
			case R.id.rl_mall_home_rank:// 排行榜
				TBS.Adv.trackControl(CT.Button, "homerank");
				AndroidUtil.startActivity(this, RankSetActivity.class, null, true);
				break;
			case R.id.rl_mall_home_topic:// 专题
				TBS.Adv.trackControl(CT.Button, "hometopic");
				AndroidUtil.startActivity(this, TopicSetActivity.class, null, true);
				break;
			case R.id.rl_mall_home_category:// 分类
				TBS.Adv.trackControl(CT.Button, "homecategory");
				AndroidUtil.startActivity(this, CategorySetActivity.class, null, true);
				break;
		}
	}	

	@Override
	protected BaseMallLoader<BannerCardData> createMallMgr() {
		return new MallHomePage(this);
	}
	

	@Override
	public void onBackPressed() {
		mExitProxy.onBackPressed();
	}
	
	private void addTabChangeListener() {
		// getParent returns the hosting ActivityGroup; when there is none, no listener is
		// registered and tab reselection never reloads.
		ReaderHomeActivity parent = (ReaderHomeActivity) getParent();
		if (parent != null) {
			parent.addHomeTabsChangeListener(new ReaderHomeActivity.ReaderTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					// The tab id is the mall title string, the same one ReaderHomeActivity uses as
					// the tab spec tag.
					if (getString(R.string.title_bookmall).equals(tabId)) {
						if(mIsFirstLoad) {
							//第一次时不加载
							mIsFirstLoad = false;
						}else {
							loadData();
						}
					}
				}
			});
		}
	}
}
