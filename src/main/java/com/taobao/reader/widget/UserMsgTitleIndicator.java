package com.taobao.reader.widget;

import android.content.Context;
import android.util.AttributeSet;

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
	}
}
