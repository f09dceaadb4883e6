/*
 * Draws the shelf grid: before the items are drawn, a full-width board drawable is painted along
 * the bottom of each row, so the items appear to stand on it.
 */
package com.taobao.reader.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.taobao.reader.R;
import com.taobao.reader.widget.BaseGridView;

/**
 * 书架的网格：每一行书的下面画一条横板（lineBackground），书立在横板上。
 */
public class TBGridView extends BaseGridView {

	private Drawable mLineBackground;

	public TBGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TBGridView);
		mLineBackground = a.getDrawable(R.styleable.TBGridView_lineBackground);
		a.recycle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mLineBackground != null) {
			int lineHeight = mLineBackground.getIntrinsicHeight();
			int lastBottom = Integer.MIN_VALUE;
			for (int i = 0, count = getChildCount(); i < count; i++) {
				View child = getChildAt(i);
				int bottom = child.getBottom();
				// Children in one row share a bottom, so the board is drawn only when the bottom
				// changes; this relies on children being ordered row by row.
				if (bottom != lastBottom) {
					// The board ends at the row's bottom: bottom 300 with an intrinsic height of
					// 20 covers 280 to 300.
					mLineBackground.setBounds(0, bottom - lineHeight, getWidth(), bottom);
					mLineBackground.draw(canvas);
					lastBottom = bottom;
				}
			}
		}
		// Calling super last draws the items over the boards.
		super.dispatchDraw(canvas);
	}
}
