/*
 * Draws a ViewPager's page titles in three equal slots: the current page's title in the centre and
 * its neighbours to each side, shifted by the scroll offset so the titles slide while the pager is
 * dragged. onPageScrolled and onPageSelected keep mCurrentPage and mPageOffset up to date, and
 * onDraw reads them. A tap in the left or right third asks the pager to move one page. The
 * underline stays fixed under the centre slot.
 */
package com.taobao.reader.ui.mook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 显示 ViewPager 各页标题的指示器：当前页标题居中并加下划线，左右是前后页的标题，随翻页滑动。
 * 点左边或右边的标题翻到那一页。
 */
public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private int mCurrentPage;
	private float mPageOffset;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint();
	private final float mLineHeight;
	private int mSelectedColor = Color.rgb(0xff, 0x66, 0x00);
	private int mTextColor = Color.GRAY;

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mTextPaint.setTextSize(15 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mLineHeight = 2 * density;
		mLinePaint.setColor(mSelectedColor);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// setOnPageChangeListener holds a single listener, so any listener set on the pager after
		// this one replaces the indicator, and the titles stop following the pages.
		viewPager.setOnPageChangeListener(this);
		mCurrentPage = viewPager.getCurrentItem();
		invalidate();
	}

	public void setCurrentItem(int item) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(item);
		}
		mCurrentPage = item;
		mPageOffset = 0;
		invalidate();
	}

	/** 页数或标题变了之后重画 */
	public void notifyDataSetChanged() {
		if (mViewPager != null) {
			mCurrentPage = mViewPager.getCurrentItem();
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
		// Text height plus padding plus room for the underline; mLineHeight * 5 adds 10dp, e.g.
		// 20px at density 2.
		int height = (int) (metrics.descent - metrics.ascent + getPaddingTop() + getPaddingBottom()
				+ mLineHeight * 5);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		int count = adapter.getCount();
		float slotWidth = getWidth() / 3f;
		float centerX = getWidth() / 2f;
		Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
		// Centres the text in the height above the underline: ascent is negative, so the text's
		// middle, baseline + (ascent + descent) / 2, lands at (height - line) / 2.
		float baseline = (getHeight() - mLineHeight - metrics.ascent - metrics.descent) / 2f;
		// Only pages within two of the current one are drawn; the outer two sit mostly off the
		// edges but let a title slide in during a scroll.
		for (int i = Math.max(0, mCurrentPage - 2); i <= Math.min(count - 1, mCurrentPage + 2); i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) {
				continue;
			}
			// Example: width 300, current page 2, offset 0.4: page 3 is drawn at 150 + 0.6 * 100 =
			// 210.
			float x = centerX + (i - mCurrentPage - mPageOffset) * slotWidth;
			// The title within half a slot of the centre is highlighted and bold; at offset 0.4
			// page 2 keeps it (0.4), at 0.6 page 3 takes it (0.4).
			boolean selected = Math.abs(i - mCurrentPage - mPageOffset) < 0.5f;
			mTextPaint.setColor(selected ? mSelectedColor : mTextColor);
			mTextPaint.setFakeBoldText(selected);
			canvas.drawText(title.toString(), x, baseline, mTextPaint);
		}
		canvas.drawRect(centerX - slotWidth / 2f, getHeight() - mLineHeight, centerX + slotWidth / 2f, getHeight(),
				mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return false;
		}
		// Only ACTION_UP turns a page, and a tap in the middle third does nothing; returning true
		// for every event keeps the rest of the gesture coming here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float third = getWidth() / 3f;
			if (event.getX() < third && mCurrentPage > 0) {
				mViewPager.setCurrentItem(mCurrentPage - 1);
			} else if (event.getX() > third * 2 && mCurrentPage < mViewPager.getAdapter().getCount() - 1) {
				mViewPager.setCurrentItem(mCurrentPage + 1);
			}
		}
		return true;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		mPageOffset = 0;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
