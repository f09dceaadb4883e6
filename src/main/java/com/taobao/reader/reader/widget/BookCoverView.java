/*
 * Draws a book cover through BaseImageView, then draws an optional tag drawable at its own size on
 * top of the cover, in the top-right corner inside the padding.
 */
package com.taobao.reader.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.taobao.reader.widget.BaseImageView;

/**
 * 书的封面。可以在右上角叠一个书的类型标签（如连载、完结），标签图由资源id给出，0 表示不显示。
 */
public class BookCoverView extends BaseImageView {

	private Drawable mBookTypeTag;

	public BookCoverView(Context context) {
		super(context);
	}

	public BookCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBookTypeTag(int resId) {
		// A resource id of 0 clears the tag, and invalidate redraws without it.
		mBookTypeTag = resId == 0 ? null : getResources().getDrawable(resId);
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBookTypeTag != null) {
			int width = mBookTypeTag.getIntrinsicWidth();
			int height = mBookTypeTag.getIntrinsicHeight();
			int right = getWidth() - getPaddingRight();
			int top = getPaddingTop();
			// Take a view 200 wide with right padding 10, top padding 5 and a 40×20 tag: the
			// bounds are (150, 5, 190, 25).
			mBookTypeTag.setBounds(right - width, top, right, top + height);
			mBookTypeTag.draw(canvas);
		}
	}
}
