package com.taobao.reader.magazine.view;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * 跟踪滚动状态，扩展了OnScrollListener<br>
 */
public abstract class StateTrackOnScrollListener implements OnScrollListener {

	/**
	 * Starts idle, so isScrolling is false until the first state change.
	 */
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	@Override
	public abstract void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount);

	/**
	 * 根据scrollState类型来判断当前是否在滚动
	 * 
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView,
	 *      int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Subclasses that override this must call super, or the tracked state stops updating.
		mScrollState = scrollState;
	}

	/**
	 * @return {@link OnScrollListener#SCROLL_STATE_FLING} or
	 *         {@link OnScrollListener#SCROLL_STATE_IDLE} or {@link OnScrollListener#SCROLL_STATE_TOUCH_SCROLL}
	 */
	public int getScrollState() {
		return mScrollState;
	}
	
	/**
	 * @return true if currected is fling or touch scroll, false otherwise
	 */
	public boolean isScrolling() {
		// Fling and touch scroll both count as scrolling.
		return mScrollState != OnScrollListener.SCROLL_STATE_IDLE;
	}

}
