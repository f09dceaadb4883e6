/*
 * Hosts a three-tab home screen as an ActivityGroup, with each tab running a child activity
 * through the local activity manager. It also relays tab switches to listeners that other code
 * registers. onCreate inflates the layout and then builds the tabs. changeTab depends on initTabs
 * having run, because mTabHost is assigned only there. Tab ids are the localized title strings, so
 * listeners recognise a tab by comparing tabId with the same string resource.
 */
package com.taobao.reader.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TabHost;

import com.taobao.reader.R;
import com.taobao.reader.ui.bookshelf.activity.BookShelfActivity;
import com.taobao.reader.ui.mall.activity.HomeActivity;
import com.taobao.reader.ui.user.activity.UserAssignmentActivity;

import java.util.ArrayList;

import unnamed.ReaderUtils;

/**
 * 主页
 */
public class ReaderHomeActivity extends ActivityGroup {

	/**
	 * Tab事件监听器
	 */
	private final ArrayList<ReaderTabChangeListener> mReaderTabChangeListeners = new ArrayList<ReaderTabChangeListener>();

	private TabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Display density is adjusted on the application context before super.onCreate and before
		// any layout is inflated.
		ReaderUtils.adjustDisplayDensity(this.getApplicationContext());
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reader_home);

		initTabs();
	}

	private void initTabs() {
		TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
		// Tabs whose content is an Intent require setup with the LocalActivityManager; without it,
		// addTab throws.
		tabHost.setup(getLocalActivityManager());

		LayoutInflater lIf = LayoutInflater.from(this);
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.bs_title_usercenter)).setIndicator(lIf.inflate(R.layout.reader_home_tab_account, null))
				.setContent(new Intent(this, UserAssignmentActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.title_bookshelf)).setIndicator(lIf.inflate(R.layout.reader_home_tab_shelf, null))
				.setContent(new Intent(this, BookShelfActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.title_bookmall)).setIndicator(lIf.inflate(R.layout.reader_home_tab_mall, null))
				.setContent(new Intent(this, HomeActivity.class)));
		
		// The listener is attached after the tabs are added, so the switch from tab 0 (selected by
		// the first addTab) to tab 1 fires it with the bookshelf title as tabId.
		tabHost.setOnTabChangedListener(mHomeTabsChangeListener);
		tabHost.setCurrentTab(1);// 默认首页是书架界面
		mTabHost = tabHost;
	}

	/**
	 * 改变界面
	 * 
	 * @param index
	 *            Tab序号
	 */
	public void changeTab(int index) {
		// Indexes follow the order in which tabs were added: 0 user center, 1 bookshelf, 2 mall.
		mTabHost.setCurrentTab(index);
	}

	/**
	 * 主页Tabs改变监听器
	 */
	private final TabHost.OnTabChangeListener mHomeTabsChangeListener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId) {
			if (mReaderTabChangeListeners != null) {
				// The loop goes by index over the list and skips null entries, because add accepts
				// null.
				for (int i = 0; i < mReaderTabChangeListeners.size(); i++) {
					ReaderTabChangeListener listener = mReaderTabChangeListeners.get(i);
					if (listener != null) {
						listener.onTabChanged(tabId);
					}
				}
			}
		}
	};

	/**
	 * 添加主页Tabs改变监听
	 * 
	 * @param listener
	 *            对象
	 */
	public void addHomeTabsChangeListener(ReaderTabChangeListener listener) {
		// Duplicates are kept, so a listener added twice is notified twice; remove takes out only
		// the first matching entry.
		mReaderTabChangeListeners.add(listener);
	}

	public interface ReaderTabChangeListener {
		void onTabChanged(String tabId);
	}

	/**
	 * 移除主页Tabs改变监听
	 * 
	 * @param listener
	 *            对象
	 */
	public void removeHomeTabsChangeListener(ReaderTabChangeListener listener) {
		mReaderTabChangeListeners.remove(listener);
	}

}
