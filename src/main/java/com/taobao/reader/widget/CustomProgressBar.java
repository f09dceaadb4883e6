package com.taobao.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar, whatever style the layout gives.
 */
public class CustomProgressBar extends ProgressBar {

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
