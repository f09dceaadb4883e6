/*
 * Hosts the store's top-level web view with a bottom tab bar. Each child of the tab container is
 * tagged with its index, and that index doubles as a TAB_ constant that picks the URL to load. The
 * starting tab comes from the launching intent. A click logs a statistics event, moves the
 * selection, loads the new tab's page and clears the browser history. Back first tries browser
 * navigation against the current tab's root URL, then hands off to the exit manager.
 */
package com.taobao.reader.ui.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.taobao.reader.R;
import com.taobao.reader.config.UrlConfig;
import com.taobao.reader.util.UrlHelper;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import unnamed.BackExitManager;

/**
 * 顶级的内置Web浏览器
 */
public class FirstWebBrowserActivity extends BaseWebBrowserActivity {

	/**
	 * 默认tab
	 */
	public static final int TAB_DEFAULT = 2;

	/**
	 * 排行tab
	 */
	public static final int TAB_TOP = 0;

	/**
	 * 分类tab
	 */
	public static final int TAB_SORT = 1;

	/**
	 * 首页tab
	 */
	public static final int TAB_INDEX = 2;

	/**
	 * 免费tab
	 */
	public static final int TAB_FREE = 3;

	/**
	 * 搜索tab
	 */
	public static final int TAB_SEARCH = 4;

	/**
	 * 后退事件代理类
	 */
	private BackExitManager mExitProxy;

	private LinearLayout mLinearlayoutTab;
	/**
	 * Index of the selected tab. initTabBar overwrites it from the intent, and it decides both the
	 * root URL used by Back and which child is deselected on the next click.
	 */
	private int mCurrentTab = TAB_DEFAULT;
	
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
        public void onClick(View v) {
			int iResId = v.getId();
			switch (iResId){
			case R.id.relativelayout_tab_ranking:
			case R.id.relativelayout_tab_sort:
			case R.id.relativelayout_tab_homepage:
			case R.id.relativelayout_tab_free:
			case R.id.relativelayout_tab_search:
				// The tag was set to the child's index in initTabBar, so child order in the layout
				// must match the TAB_ constants; for example, the third child gets tag 2, which is
				// TAB_INDEX.
				int iTag = (Integer) v.getTag();
				// TBS页面打点
				switch (iTag) {
				case TAB_TOP:
					TBS.Adv.trackControl(CT.Button, "tabtop");
					break;
				case TAB_SORT:
					TBS.Adv.trackControl(CT.Button, "tabsort");
					break;
				case TAB_INDEX:
					TBS.Adv.trackControl(CT.Button, "tabindex");
					break;
				case TAB_FREE:
					TBS.Adv.trackControl(CT.Button, "tabfree");
					break;
				case TAB_SEARCH:
					TBS.Adv.trackControl(CT.Button, "tabsearch");
					break;
				default:
					break;
				}
				// Clicking the tab that is already selected still logs the event but does not
				// reload. The old tab is deselected before mCurrentTab is overwritten, because
				// clearSelectedView needs the old index.
				if (mCurrentTab != iTag) {
					clearSelectedView(mCurrentTab);
					mCurrentTab = iTag;
					v.setSelected(true);
					loadUrl(getUrlFromTab(iTag));
					mBrowser.clearHistory();
				}
				break;
			default:
				break;
			}
		}

	};
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
			
		// The layout must be set before initTabBar, since it looks up the tab container by id.
		setContentView(R.layout.mall_activity_firstwebbrowser);
		
		// 初始化activity 
		mExitProxy = new BackExitManager(this);
		
		// 初始化UI
		initTabBar();
		initBrowserBar();
		initSearchBar();
		
	}

	@Override
	protected String getCurRootUrl() {
		// Both branches give the search URL for TAB_SEARCH, because getUrlFromTab maps it the same
		// way; every other value goes through getUrlFromTab.
		return mCurrentTab == TAB_SEARCH ? UrlConfig.getSearchUrl() : getUrlFromTab(mCurrentTab);
	}

	public String getUrlFromTab(long lTab) {
		String strUrl;
		// The long is cast to int before matching. Any value outside the five constants, for
		// example 7, gets the index page URL.
		switch ((int) lTab) {
		case TAB_SORT:
			strUrl = UrlConfig.getSortUrl();
			break;
		case TAB_SEARCH:
			strUrl = UrlConfig.getSearchUrl();
			break;
		case TAB_INDEX:
			strUrl = UrlConfig.getIndexUrl();
			break;
		case TAB_FREE:
			strUrl = UrlConfig.getFreeUrl();
			break;
		case TAB_TOP:
			strUrl = UrlConfig.getTopUrl();
			break;
		default:
			strUrl = UrlConfig.getIndexUrl();
			break;
		}
		return strUrl;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// Back closes the activity outright only while the bundled error page is shown; otherwise
		// the key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& "file:///android_asset/web/error.html".equals(mBrowser.getUrl())) {
			// 当加载失败时,退出activity
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 绑定tab的逻辑和点击事件，并且根据选中的tab进行显示处理。
	 */
	private void initTabBar() {
		Intent intent = this.getIntent();
		// A missing extra leaves TAB_DEFAULT. A value outside 0 to childCount-1 selects no child,
		// but mCurrentTab still keeps that value.
		mCurrentTab = intent.getIntExtra(
                "book_city_tab_id", TAB_DEFAULT);
		
        // 底部Tab
		mLinearlayoutTab = (LinearLayout) findViewById(R.id.linearlayout_tab_container);
		for (int i = 0; i < mLinearlayoutTab.getChildCount(); i++) {
			View view = mLinearlayoutTab.getChildAt(i);
			view.setOnClickListener(mOnClickListener);
			view.setTag(i);
			if (mCurrentTab == i) {
				view.setSelected(true);
			}
		}
	}

	@Override
	protected View getWebBrowsersParent() {
		return findViewById(R.id.webbrowser_bar);
	}
	
	/**
	 * 清除选择
	 * @param idx
	 */
	private void clearSelectedView(int idx) {
		if (mLinearlayoutTab != null) {
			// Bounds check, so an out-of-range index such as an invalid starting tab from the
			// intent is ignored.
			if (idx >= 0 && idx < mLinearlayoutTab.getChildCount()) {
				mLinearlayoutTab.getChildAt(idx).setSelected(false);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// The current tab's root URL is expanded by UrlHelper.buildUrl and given to goBack; when
		// goBack returns false, the exit manager handles the back press.
		String url = UrlHelper.buildUrl(this, getCurRootUrl());
		// 后退处理
		if (!mBrowser.goBack(url)) {
			mExitProxy.onBackPressed();
		}
	}


}
