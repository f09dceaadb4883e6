/*
 * Decides from the wrapped list's scroll position whether a pull may begin: a pull from the start
 * only at the list's top, a pull from the end only at its bottom. The adapter and scroll listener
 * are passed straight through to the list.
 */
package com.taobao.reader.reader.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * 列表类View的下拉刷新：列表滚到顶时可以下拉，滚到底时可以上拉。
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		T list = getRefreshableView();
		// A list with no adapter or no laid-out rows counts as being at both ends, so a pull is
		// allowed.
		if (list.getAdapter() == null || list.getChildCount() == 0) {
			return true;
		}
		if (list.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = list.getChildAt(0);
		// At the top only when item 0 is the first visible row and its top edge has not scrolled
		// above the top padding.
		return first != null && first.getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		T list = getRefreshableView();
		if (list.getAdapter() == null || list.getChildCount() == 0) {
			return true;
		}
		int lastPosition = list.getCount() - 1;
		if (list.getLastVisiblePosition() < lastPosition) {
			return false;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		// Needs the last item visible and its bottom edge inside the bottom padding; for example,
		// with a height of 800 and padding of 10, the bottom must be at most 790.
		return last != null && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
