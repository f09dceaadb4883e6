/*
 * Slides one ImageView bar inside an AbsoluteLayout to mark one of tabNum equal-width slots.
 * onSizeChanged splits the width into slots, sizes the bar to widthPercentage of a slot, centres
 * it in the slot and places it under focusTab. setFocusTab works out the new x and can animate the
 * move from the old position.
 */
package com.taobao.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.taobao.reader.R;

import unnamed.AnimationUtil;

/**
 * 可横向滑动的Tab指示器
 */
public class TabIndicatorWidget extends AbsoluteLayout {

	private ImageView indicator;
	/**
	 * Number of slots; a change made through setTabNum takes effect only at the next
	 * onSizeChanged, and a value of 0 makes onSizeChanged return early.
	 */
	private int tabNum = 1;

	private int indicatorWidth, tabWidth, pad;
	private Context c;
	private int focusTab = 0;
	private float widthPercentage = 1.0f;

	private static final float DEFAULT_WIDTH_PERCENTAGE = 1.0f;
	private static final int DEFAULT_INTERVAL = 300;
	private static final int DEFAULT_TAB_NUM = 1;
	private static final int DEFAULT_FOCUS = 0;

	public int getTabNum() {
		return tabNum;
	}

	/**
	 * 设置tab数目
	 * 
	 * @param tabNum
	 *            不能小于1
	 */
	public void setTabNum(int tabNum) {
		this.tabNum = tabNum;
	}

	public int getFocusTab() {
		return focusTab;
	}

	public void setFocusTab(int focusTab) {
		setFocusTab(focusTab, true);
	}

	/**
	 * Always calls moveIndicator, even when focusTab does not change.
	 */
	public void setFocusTab(int focusTab, boolean animate) {
		if (this.focusTab != focusTab) {
			this.focusTab = focusTab;
		}
		moveIndicator(animate);
	}

	public TabIndicatorWidget(Context context) {
		super(context);
		init(context, null);
	}

	public TabIndicatorWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TabIndicatorWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		c = context;

		// Load attributes
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.TabIndicatorWidget);
			// Without these attributes there is one slot and the bar fills it.
			tabNum = ta.getInt(R.styleable.TabIndicatorWidget_tabNum,
					DEFAULT_TAB_NUM);
			widthPercentage = ta.getFloat(
					R.styleable.TabIndicatorWidget_widthPercentage,
					DEFAULT_WIDTH_PERCENTAGE);
			ta.recycle();
		}

		indicator = new ImageView(context);
		indicator.setScaleType(ImageView.ScaleType.CENTER_CROP);
		indicator.setImageResource(R.drawable.tab_bar_indicator);
		addView(indicator, generateDefaultLayoutParams());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w > 0 && h > 0 && indicator != null) {
			if (tabNum == 0)
				return;
			AbsoluteLayout.LayoutParams lp = (LayoutParams) indicator
					.getLayoutParams();
			// Example: w 720, tabNum 3 and widthPercentage 0.5 give tabWidth 240, indicatorWidth
			// 120 and pad 60, so focusTab 2 puts the bar at 540.
			tabWidth = w / tabNum;
			indicatorWidth = (int) (w * widthPercentage / tabNum);
			pad = (tabWidth - indicatorWidth) / 2;
			lp.width = indicatorWidth;
			lp.height = h;
			lp.x = tabWidth * focusTab + pad;
			lp.y = 0;
			indicator.setLayoutParams(lp);
		}
	}

	private void moveIndicator(boolean animate) {
		AbsoluteLayout.LayoutParams lp = (LayoutParams) indicator
				.getLayoutParams();
		// If no size has been seen yet, tabWidth and pad are 0 and x becomes 0 until onSizeChanged
		// places the bar.
		int oldPos = lp.x;
		int newPos = tabWidth * focusTab + pad;
		lp.x = newPos;
		indicator.setLayoutParams(lp);
		// The layout has already jumped; the old-minus-new delta (e.g. 60 - 540 = -480) is passed
		// to AnimationUtil.translate.
		if (animate) {
			AnimationUtil.translate(indicator, oldPos - newPos, 0.0f, 0.0f, 0.0f,
					DEFAULT_INTERVAL, false, null);
		}
	}

}
