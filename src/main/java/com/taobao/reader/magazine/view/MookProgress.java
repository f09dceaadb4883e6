/*
 * Draws a filled bar as a page cursor for a JazzyViewPager. The view's width is split equally
 * among the pager's pages, and the cursor sits at the current page, shifted by the scroll offset.
 * init must be called with a pager whose adapter is set before anything draws, because onDraw
 * reads the pager's page margin. The owner then feeds onScroll with the pager scroll x and
 * setCurrentTab or setCurrentPage with the page index. Size and paint are captured once, on the
 * first draw.
 */
package com.taobao.reader.magazine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.taobao.reader.reader.widget.JazzyViewPager;

public class MookProgress extends LinearLayout {
	private JazzyViewPager mViewPager;

	protected int mCurrentTab = 0;

	protected int mTotalTabs = 0;

	private int mWidth;
	private int mHeight;

	private int mCursorWidth;

	private Path mCursorPath = new Path();

	private boolean mInitialize = false;

	private int mCursorHeight;

	private Paint mPaint = new Paint();

	private int mCurrentLocationlX;
	private int mTotalPages = 0;
	private boolean mShowing = false;

	public MookProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(JazzyViewPager viewPager) {
		this.mViewPager = viewPager;
		setWillNotDraw(false);
		mTotalPages = viewPager.getAdapter().getCount();
		mTotalTabs = mTotalPages;
		removeAllViews();

		setCurrentTab(mCurrentTab);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn for zero or one page.
		if (mTotalPages <= 1) {
			return;
		}

		if (!mInitialize) {
			initTab(canvas);
		}

		float scroll_x;
		// Offset inside the current page, scaled down by the page count with integer division,
		// using this view's width as the page width: width 300, margin 0, 3 tabs, tab 1, scroll
		// 450 gives (450 - 300) / 3 = 50, so the 100-wide cursor spans 150 to 250.
		if (mTotalTabs != 0)
			scroll_x = (mCurrentLocationlX - (mCurrentTab * (mWidth + mViewPager.getPageMargin())))
					/ mTotalTabs;
		else
			scroll_x = mCurrentLocationlX;

		scroll_x += getPaddingLeft();

		mCursorPath.rewind();

		float left_x = scroll_x + (mCurrentTab * mCursorWidth);
		float right_x = scroll_x + ((mCurrentTab + 1) * mCursorWidth);
		// The cursor fills the bottom mCursorHeight pixels.
		float top_y = mHeight - mCursorHeight;
		float bottom_y = mHeight;
		mCursorPath.moveTo(left_x, top_y);
		mCursorPath.lineTo(right_x, top_y);
		mCursorPath.lineTo(right_x, bottom_y);
		mCursorPath.lineTo(left_x, bottom_y);
		mCursorPath.close();
		canvas.drawPath(mCursorPath, mPaint);
		// Set after the first draw, so initTab runs only once and later size changes are not
		// picked up.
		mInitialize = true;
	}

	/**
	 * Subclasses may override this; the default is opaque orange-red.
	 */
	protected void setPaintARGB(Paint pt) {

		pt.setARGB(255, 248, 82, 0);
	}

	protected void setCursorHeight(int cursorHeight) {
		mCursorHeight = cursorHeight;
	}

	private void initTab(Canvas canvas) {
		mWidth = this.getWidth();
		mHeight = this.getHeight();
		if (mTotalTabs != 0)
			mCursorWidth = mWidth / mTotalTabs;
		else
			mCursorWidth = mWidth;
		// A height of 0 means none was set, so the cursor fills the full height.
		if (mCursorHeight == 0) {
			mCursorHeight = mHeight;
		}
		mPaint.setStyle(Paint.Style.FILL);
		setPaintARGB(mPaint);
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
				getPaddingBottom());
	}

	public void onScroll(int x) {

		mCurrentLocationlX = x;
		invalidate();
	}

	public void setCurrentTab(int tabCurrent) {
		mCurrentTab = tabCurrent;
		invalidate();
	}

	public void setCurrentPage(int currentPage) {

		setCurrentTab(currentPage);

	}

	/**
	 * Unlike setCurrentTab this does not invalidate; it shows on the next redraw.
	 */
	public void setDefaultTab(int defaultTab) {
		this.mCurrentTab = defaultTab;
	}

	public int getTotalTabs() {
		return mTotalTabs;
	}

	public void destroy() {
		
		mViewPager = null;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

}
