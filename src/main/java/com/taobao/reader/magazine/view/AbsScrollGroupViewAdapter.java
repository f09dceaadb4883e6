package com.taobao.reader.magazine.view;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

/**
 * Gives the pages of a {@link ScrollViewGroup}, and remembers which page object is the current
 * one.
 */
public abstract class AbsScrollGroupViewAdapter extends PagerAdapter {

	private Object mPrimaryItem;

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		mPrimaryItem = object;
	}

	/** The page object currently shown */
	Object getPrimaryItem() {
		return mPrimaryItem;
	}
}
