/*
 * Reader's page container: a plain support-library ViewPager that adds only the constructor used
 * when a layout inflates it.
 */
package com.taobao.reader.reader.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 阅读器的翻页容器，即 support 库的 ViewPager；翻页效果见 {@link JazzyViewPager}。
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
