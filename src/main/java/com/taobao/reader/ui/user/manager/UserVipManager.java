/*
 * Builds and drives the VIP tab pager inside an activity whose layout already contains the pager,
 * the title indicator and the history button. The constructor builds one fragment per UserVipPage
 * and wires the adapter, the indicator and the start tab in a fixed order. Pager callbacks then
 * keep the indicator in step while scrolling, refresh the settled web page's scroll state, and
 * record which tab was selected.
 */
package com.taobao.reader.ui.user.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.taobao.reader.R;
import com.taobao.reader.ui.user.activity.UserVipGetHistoryActivity;
import com.taobao.reader.ui.user.fragment.UserVipWebFragment;
import com.taobao.reader.widget.TabInfo;
import com.taobao.reader.widget.UserVipTabInfo;
import com.taobao.reader.widget.UserVipTitleIndicator;
import com.taobao.reader.widget.ViewFragmentPagerAdapter;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;

import unnamed.AndroidUtil;
import unnamed.FieldSetter;
import unnamed.UserVipPage;

public class UserVipManager implements ViewPager.OnPageChangeListener {
	
	private FragmentActivity activity;
	private boolean initialized=false;

	private int currentTab;
	protected UserVipPagerAdapter pagerAdapter;
	protected ArrayList<TabInfo> tabs;
	private ViewPager viewPager;
	private UserVipTitleIndicator titleIndicator;
	/**
	 * Any message sent here, whatever its contents, moves the pager back to the tab stored in
	 * currentTab.
	 */
	private Handler switchHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (viewPager != null) {
				viewPager.setCurrentItem(currentTab);
			}
		};
	};

	/**
	 * The activity must already have its content view set, because initialization looks up views
	 * by id right away.
	 */
	public UserVipManager(FragmentActivity activity, int Tab) {
		this.activity=activity;
		currentTab = Tab;
		initIfNeeded();
	}

	private void initIfNeeded() {
		// The flag makes initialization happen at most once for each manager.
		if(!initialized){
			initViews();
			initialized = true;
		}
	}
	
	public void setOffscreenLimit(int limit) {
		if (viewPager != null) {
			// Negative limits are ignored, and an unchanged limit is not set again.
			if (limit >= 0 && limit != viewPager.getOffscreenPageLimit()) {
				viewPager.setOffscreenPageLimit(limit);
			}
		}
	}
	
	private void initViews() {
		// buildTabs has to run first, because it creates both the tab list and the adapter that
		// the pager and the indicator use next.
		buildTabs();
		viewPager = (ViewPager) activity.findViewById(R.id.vp_UserVip);
		viewPager.setAdapter(pagerAdapter);
		// Sets the ViewPager's USE_CACHE boolean field to true by reflection through FieldSetter.
		FieldSetter.setBooleanField(ViewPager.class.getName(), viewPager, "USE_CACHE", true);
		viewPager.setOnPageChangeListener(this);
		
		titleIndicator = (UserVipTitleIndicator) activity.findViewById(R.id.user_vip_title_indicator);
		titleIndicator.init(tabs,viewPager);
		viewPager.setCurrentItem(currentTab);
		
		View history = activity.findViewById(R.id.iv_awards_history);
		history.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The history screen is opened with request code 1.
				AndroidUtil.startActivityForResult(activity, UserVipGetHistoryActivity.class, null,
				        1, true);
			}
		});
	}

	public void selectTab(int index) {
		if(viewPager != null){
			viewPager.setCurrentItem(index);
		}
	}
	
	/**
	 * A tab is added for each UserVipPage whose key resolves back through fromKey, in the order of
	 * values(). A fragment that fails to instantiate is logged, and its page is skipped.
	 */
	protected void buildTabs() {
		tabs = new ArrayList<TabInfo>();
		for(UserVipPage tabEnum : UserVipPage.values()){
			try {
				if(UserVipPage.fromKey(tabEnum.getKey()) != null){
					tabs.add(new UserVipTabInfo(tabEnum.getIndex(), tabEnum.getDescription(), 
							(Fragment) tabEnum.getFragmentClass().newInstance()));
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		pagerAdapter = new UserVipPagerAdapter(activity, activity.getSupportFragmentManager(), tabs);
	}

	/**
	 * Supplies the fragments held in the tab list, so each page is created once in buildTabs and
	 * never rebuilt by the adapter.
	 */
	class UserVipPagerAdapter extends ViewFragmentPagerAdapter{
		ArrayList<TabInfo> tabs = null;
		Context context = null;
		public UserVipPagerAdapter(Context context, FragmentManager fm, ArrayList<TabInfo> tabs) {
			super(fm);
			this.tabs = tabs;
			this.context = context;
		}

		@Override
		public Object getItem(int position) {
			return getFragmentAt(position);
		}

		@Override
		public int getCount() {
			return tabs.size();
		}
		public Fragment getFragmentAt(int index) {
			return tabs.get(index).getFragment();
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		// State 0 is the idle state, reached once a swipe or programmatic move has settled. The
		// cast needs every tab fragment to be a UserVipWebFragment.
		if (state == 0) {			
			int index = viewPager.getCurrentItem();
			TabInfo info = null;
			if (index < tabs.size()) {
				info = tabs.get(viewPager.getCurrentItem());
			}
			if (info != null && info.getFragment() != null) {
				((UserVipWebFragment) info.getFragment()).refreshScroll();
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// The absolute scroll offset is the page pitch times the position plus the pixel offset.
		// For example, a width of 1080, a margin of 0, position 1 and 270 pixels give 1350.
		titleIndicator.onScroll((viewPager.getWidth() + viewPager.getPageMargin()) * position + positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int index) {
		// Each tab index gets its own tracking label. An index that matches no page is not
		// tracked.
		titleIndicator.setCurrentPage(index, false);
		if (UserVipPage.UserVipBuy.getIndex() == index) {
    		TBS.Adv.trackControl(CT.Button, "uservipbuy");
    	} else if (UserVipPage.UserVipExplain.getIndex() == index) {
    	    TBS.Adv.trackControl(CT.Button, "uservipexplain");
    	} else if (UserVipPage.UserVipFreeGet.getIndex() == index){
    		TBS.Adv.trackControl(CT.Button, "uservipfree");
    	}	
	}
}
