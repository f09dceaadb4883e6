package com.taobao.reader.magazine.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal pager whose pages are scrollable views of type T (for example WebViews). Subclasses
 * tell whether the current page is scrolled to its top or bottom, so that a parent can take over
 * the vertical drag there.
 */
public abstract class ScrollViewGroup<T extends View> extends ViewPager {

	/** Told when the current page is to be scrolled again, e.g. reloaded */
	public interface OnScrollListener<V extends View> {
	}

	public ScrollViewGroup(Context context) {
		super(context);
	}

	public ScrollViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Whether the current page is at its top */
	protected abstract boolean isReadyForScrollUp();

	/** Whether the current page is at its bottom */
	protected abstract boolean isReadyForScrollDown();

	public void setAdapter(AbsScrollGroupViewAdapter adapter) {
		super.setAdapter(adapter);
	}

	@Override
	public AbsScrollGroupViewAdapter getAdapter() {
		PagerAdapter adapter = super.getAdapter();
		return adapter instanceof AbsScrollGroupViewAdapter ? (AbsScrollGroupViewAdapter) adapter : null;
	}

	/** The view of the current page, or null before a page is shown */
	@SuppressWarnings("unchecked")
	public T getCurentScrollableView() {
		AbsScrollGroupViewAdapter adapter = getAdapter();
		if (adapter == null) {
			return null;
		}
		Object item = adapter.getPrimaryItem();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (adapter.isViewFromObject(child, item)) {
				return (T) child;
			}
		}
		return null;
	}
}
