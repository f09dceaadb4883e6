package com.taobao.reader.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.taobao.reader.R;

/**
 * Tab indicator of the message screen: notifications and replies, every tab shown.
 */
public class UserMsgTitleIndicator extends TitleIndicator {

	public UserMsgTitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// No leading tab is hidden, so each tab's cursor spans width / tabs.
		setBlankCount(0);
	}

	/** Marks tab index as the current one and moves the pager to it if it shows another page. */
	public void setCurrentTab(int index) {
		setCurrentPage(index);
		moveCursor();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		moveCursor();
	}

	/**
	 * The screen hands on no pager scroll, so the cursor is put where the pager's scroll to the
	 * current tab would put it (pages are as wide as this strip, with the screen's page margin).
	 */
	private void moveCursor() {
		onScroll(mCurrentTab * (getWidth()
				+ getResources().getDimensionPixelSize(R.dimen.usermsg_viewpager_margin)));
	}
}
