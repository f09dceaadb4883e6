/*
 * Draws a horizontally scrolling row of tab titles for a ViewPager, with a cursor under the
 * selected title. init builds one child view per TabInfo inside an inner LinearLayout, reusing
 * views from a LayoutCache where possible, and selects the first tab without telling the pager.
 * onMeasure spreads the spare width as equal side margins around each title. Clicks and
 * setCurrentPage move the selection, smoothly scroll the chosen tab to the centre, and report the
 * index to the listener or else to the pager. onScroll passes the pager's scroll position to
 * onDraw, which draws a filled bar or the cursorImg drawable under the current tab, shifted in
 * proportion, plus an optional bottom line.
 */
package com.taobao.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.taobao.reader.R;

import java.util.List;

import unnamed.LayoutCache;
import unnamed.ReaderRuntime;

public class MainTitleIndicator extends HorizontalScrollView implements
		View.OnClickListener {
	/**
	 * Index of the selected child in mTitleLayout; onDraw places the cursor under it and onClick
	 * uses it as the base for the clicked tab.
	 */
	protected int mCurrentTab = 0;
	protected int mTotalTabs = 0; // 大Tab上的小Tab数目
	private final LinearLayout mTitleLayout;
	private Path mCursorPath = new Path(); // 光标
	private Path mBottomLine = new Path(); // 下边线
	/**
	 * Absolute scroll position last passed to onScroll; onDraw subtracts the current page's start
	 * from it to find how far the pager is between pages.
	 */
	private int mCurrentLocationlX;
	private int mCursorHeight;
	private int mHeight;
	private ViewPager mViewPager;
	private Drawable mCursorImg;
	/**
	 * Set when no cursorImg attribute is given, so onDraw fills a rectangle instead of drawing a
	 * drawable.
	 */
	private boolean mDrawLineCursor; // 指使用线型标签
	/**
	 * False until onDraw has read the view size through initTab; init, onSizeChanged and destroy
	 * clear it so the next draw reads the size and paint again.
	 */
	private boolean mInitialize = false;
	private Paint mPaint = new Paint();
	private OnTabChangedListener mTabChangedListener;
	private boolean mNeedPortLine = false;
	private LayoutInflater mInflater;
	private int mBottomLineThick = 2;
	private boolean mHasInit = false;
	private int mTotalPages = 0;// 完整的tab数量

	private int mBlankCount = 0;

	private static final String TAB_VIEW_NAME = "mainindicator_tabview";
	private Runnable mTabSelector;

	public int getBlankCount() {
		return mBlankCount;
	}

	public void setBlankCount(int mBlankCount) {
		this.mBlankCount = mBlankCount;
	}

	public MainTitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The context must be an Activity or this cast throws; its inflater builds new tab views
		// in getTabView.
		Activity activity = (Activity) context;
		mInflater = activity.getLayoutInflater();

		setHorizontalScrollBarEnabled(false);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.title_indicator);

		mCursorImg = a.getDrawable(R.styleable.title_indicator_cursorImg);

		if (mCursorImg == null) {
			mDrawLineCursor = true;
		}
		a.recycle();
		// One inner row holds one child per tab; its wrap-content width lets it grow wider than
		// the view so the strip can scroll.
		mTitleLayout = new LinearLayout(context);
		addView(mTitleLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	private float mMinTitleGap = 30;  //标签之间的最小间距
	private float mTitleTotalWidth = 0; 	//列表的总宽度（如果fillparent，只是参考数值）
	

	public interface OnTabChangedListener {
		public void onTabChanged(int tabIndex);
	}

	/**
	 * Rebuilds the strip from tabList and binds viewPager, resetting the selection, the cursor
	 * offset and the summed title width, so it can be called again to replace every tab.
	 */
	public void init(List<TabInfo> tabList, ViewPager viewPager) {
		System.currentTimeMillis();
		mViewPager = viewPager;

		mInitialize = false;
		mCurrentLocationlX = 0;
		mCurrentTab = 0;
		mTitleTotalWidth = 0;
		setWillNotDraw(false);
		mTotalPages = tabList.size();
		mTotalTabs = mTotalPages;
		
		// Runs before removeAllViews so the old children can still be read and stored; once
		// removed they have no parent and getTabView may reuse them.
		cacheTabViews();
		mTitleLayout.removeAllViews();
		for (int i = 0; i < mTotalPages; i++) {
			View v = getTabView(tabList.get(i));
			v.setOnClickListener(this);
			LinearLayout.LayoutParams lP = (LinearLayout.LayoutParams) v
					.getLayoutParams();
			// A reused view keeps its old params; a new view gets wrap-content width and full
			// height.
			if (lP == null)
				lP = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			lP.gravity = Gravity.CENTER_VERTICAL;
			mTitleLayout.addView(v, lP);
			// Sums the estimated text widths (characters × text size), which onMeasure uses to
			// share out the leftover width.
			mTitleTotalWidth += tabList.get(i).getWidth();
		}
		// Selects tab 0 with changeViewPage false, so neither the listener nor the pager is told.
		setCurrentTab(mCurrentTab, false);
		mHasInit = true;
	}

	/**
	 * Reuses the view cached under TAB_VIEW_NAME plus this tab's id if it has no parent, because a
	 * view can sit in only one parent; otherwise it inflates a new one. In both cases TabInfo sets
	 * the view's text and id.
	 */
	private View getTabView(TabInfo tabInfo) {
		LayoutCache vt = ReaderRuntime.getInstance().getTrackManager();
		View v = null;
		if (vt != null) {
			v = vt.getCachedView(TAB_VIEW_NAME + tabInfo.getId());
		}

		if (v != null && v.getParent() == null) {
			v = tabInfo.getTab(v);
		} else {
			v = tabInfo.getTab(mInflater, null);
		}

		return v;
	}
	
	private void cacheTabViews() {
		LayoutCache vt = ReaderRuntime.getInstance().getTrackManager();
		if (mTitleLayout != null && vt != null) {
			for (int i = 0; i < mTitleLayout.getChildCount(); i++) {
				View v = mTitleLayout.getChildAt(i);
				// Stores each view under its child position i; getTabView reads views back by
				// TabInfo id.
				vt.putView(TAB_VIEW_NAME + i, v);
			}
		}
	}
	
	public void setTabChangedListener(OnTabChangedListener listener) {
		mTabChangedListener = listener;
	}

	public boolean hasInit() {
		return mHasInit;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		System.currentTimeMillis();
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An exact width makes the row fill the view and triggers the recentering below when the
		// width changes.
		final boolean lockedExpanded = (widthMode == MeasureSpec.EXACTLY);
		setFillViewport(lockedExpanded);
		float titleGap = mMinTitleGap;
		if(widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST){
			final int childCount = mTitleLayout.getChildCount();
			int totalWidth = 
				MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
			// Splits the spare width into two margins per title. Example: 720 px available, titles
			// totalling 320 and 4 children give (720 - 320) / 8 = 50 px on each side; with titles
			// totalling 600 the result is 15, which is raised to mMinTitleGap, so the row is wider
			// than the view and scrolls.
			titleGap = (totalWidth - mTitleTotalWidth) / (childCount * 2);
			if(titleGap < mMinTitleGap){
				titleGap = mMinTitleGap;
			}
		}
		for(int i = 0;i < mTitleLayout.getChildCount();++i){
			LinearLayout.LayoutParams  llp = 
				(LinearLayout.LayoutParams) mTitleLayout.getChildAt(i).getLayoutParams();
			// Sets the params only when the gap has changed, because setLayoutParams requests
			// another layout.
			if(llp.leftMargin != (int)titleGap || llp.rightMargin != (int)titleGap){
				llp.setMargins((int)titleGap, 0, (int)titleGap, 0);
				mTitleLayout.getChildAt(i).setLayoutParams(llp);
			}
		}
		final int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int newWidth = getMeasuredWidth();
		// This goes through the one-argument setCurrentTab, which passes changeViewPage as true,
		// so the listener or pager is also told the unchanged index.
		if (lockedExpanded && oldWidth != newWidth) {
			// Recenter the tab display if we're at a new (scrolled) position.
			setCurrentTab(mCurrentTab);
		}
	}

	private boolean mBlockRequestLayout = false;
	@Override
	public void requestLayout() {
		if (!mBlockRequestLayout) {
			super.requestLayout();
		}
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Makes the next onDraw read the new size through initTab.
		mInitialize = false;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		System.currentTimeMillis();
		super.onDraw(canvas);
		if (!mInitialize) {
			this.initTab(canvas);
		}
		float scroll_x = 0;
		if (mTotalTabs != 0) {
			// Integer math that uses this view's width as the page width and scales the pager's
			// progress past the current page down by the tab count. Example: width 720, no page
			// margin, tab 1, location 900 and 4 tabs give (900 - 720) / 4 = 45 px of cursor shift.
			scroll_x = (mCurrentLocationlX - mCurrentTab
					* (mWidth + mViewPager.getPageMargin()))
					/ mTotalTabs;
		}else {
			scroll_x = mCurrentLocationlX;
		}
		scroll_x += getPaddingLeft();
		float right_x;
		float top_y;
		float bottom_y;
		mCursorPath.rewind();
		View view = null;
		if (mTitleLayout != null) {
			view = mTitleLayout.getChildAt(mCurrentTab);
		}

		if (view != null) {
			float left_x = view.getLeft() + scroll_x;
			right_x = view.getWidth() + view.getLeft() + scroll_x;
			// The bar is mCursorHeight tall and ends 2 px above the bottom; the drawable version
			// starts at the same top and uses its own intrinsic size.
			top_y = mHeight - mCursorHeight - 2;
			bottom_y = mHeight - 2;
			if (mDrawLineCursor || mCursorImg == null) {
				mCursorPath.moveTo(left_x, top_y);
				mCursorPath.lineTo(right_x, top_y);
				mCursorPath.lineTo(right_x, bottom_y);
				mCursorPath.lineTo(left_x, bottom_y);
				mCursorPath.close();
				canvas.drawPath(mCursorPath, mPaint);
			}else {
				Drawable db = mCursorImg;
				db.setBounds((int) left_x, (int) top_y, (int)left_x + mCursorImg.getIntrinsicWidth(), 
						(int)top_y + mCursorImg.getIntrinsicHeight());
				db.draw(canvas);
			}
			// The bottom line path is rebuilt only on a draw that re-reads the size. It is drawn on
			// every draw, and when empty it paints nothing.
			if(mNeedPortLine && !mInitialize){
				mBottomLine.rewind();
				mBottomLine.moveTo(0, mHeight);
				mBottomLine.lineTo(0, mHeight - mBottomLineThick);
				mBottomLine.lineTo(mWidth, mHeight - mBottomLineThick);
				mBottomLine.lineTo(mWidth, mHeight);
				mBottomLine.close();
			}
			canvas.drawPath(mBottomLine, mPaint);
			// Set only once a selected child exists, so while there are no tabs every draw runs
			// initTab again.
			mInitialize = true;
		}
	}

	/**
	 * Opaque white; a subclass can override this to recolour both the cursor and the bottom line,
	 * since both use mPaint.
	 */
	protected void setPaintARGB(Paint pt) {
		pt.setARGB(255, 255, 255, 255);
	}

	protected void setCursorHeight(int cursorHeight) {
		mCursorHeight = cursorHeight;
	}

	private int mWidth;

	private void initTab(Canvas canvas) {
		mWidth = getWidth();

		mHeight = getHeight();
		if (mCursorHeight == 0) {
			// Defaults to one twelfth of the height unless setCursorHeight already set a value,
			// e.g. a 96 px tall view gives an 8 px cursor.
			mCursorHeight = mHeight / 12;
		}
		mPaint.setStyle(Paint.Style.FILL);
		this.setPaintARGB(mPaint);
	}

	/**
	 * Stores the position and redraws, so the cursor moves without a layout pass.
	 */
	public void onScroll(int currentLocationlx) {
		mCurrentLocationlX = currentLocationlx;
		invalidate(); // ondraw

	}

	// 设置显示Tab，UI部分
	private void setCurrentTab(int i) {
		setCurrentTab(i, true);
	}

	/**
	 * Deselects the old child first and returns before mCurrentTab changes if there are no
	 * children. If i has no child, mCurrentTab still becomes i but nothing is selected, scrolled
	 * or reported. With changeViewPage set, a listener takes the place of moving the pager, and
	 * the pager is moved only when it is not already on i.
	 */
	private void setCurrentTab(int i, boolean changeViewPage) {
		View oldSeleted = mTitleLayout.getChildAt(mCurrentTab);
		if (oldSeleted == null)
			return;
		oldSeleted.setSelected(false);

		mCurrentTab = i;

		View newSeleted = mTitleLayout.getChildAt(mCurrentTab);
		if (newSeleted == null)
			return;
		newSeleted.setSelected(true);

		animateToTab(i);
		invalidate();
		if (changeViewPage) {
			if (mTabChangedListener != null) {
				mTabChangedListener.onTabChanged(i);
			} else {
				if (mViewPager.getCurrentItem() != i) {
					mViewPager.setCurrentItem(i);
				}
			}
		}
	}

	/**
	 * Cancels any pending scroll so only the latest target runs; the tab's left and width are read
	 * when the posted runnable runs. Example: tab left 500, width 100, view 720 gives a scroll to
	 * 500 - (720 - 100) / 2 = 190, which centres the tab.
	 */
	private void animateToTab(int position) {
		final View tabView = mTitleLayout.getChildAt(position);

		// When the run() method is called, scroll to the center of the tab
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			public void run() {
				final int scrollPos = tabView.getLeft()
						- (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	public void setCurrentPage(int i) {
		setCurrentTab(i);
	}

	public void setCurrentPage(int i, boolean changeViewPaper) {
		setCurrentTab(i, changeViewPaper);
	}

	public void onClick(View v) {
		if (v != null) {
			// Tab views carry their TabInfo id, and while mCurrentTab is below mTotalTabs the
			// modulo equals mCurrentTab, so newTab is the clicked id: current 2, 4 tabs and
			// clicked id 3 give 2 + 3 - 2 = 3.
			int newTab = mCurrentTab + v.getId() - (mCurrentTab % mTotalTabs);
			setCurrentTab(newTab);
		}
	}

	public void setNeedPortLine(boolean need) {
		mNeedPortLine = need;
	}

	/**
	 * Changes only the index: no child's selected state, scroll or pager is updated, and a later
	 * init resets it to 0.
	 */
	public void setDefaultTab(int defaultTab) {
		mCurrentTab = defaultTab;

	}

	public int getTotalTabs() {
		return mTotalTabs;
	}

	/**
	 * Clears the init flags and drops the pager and cursor image; hasInit returns false until init
	 * runs again, and without mCursorImg onDraw draws the filled bar.
	 */
	public void destroy() {
		mInitialize = false;
		mHasInit = false;
		mCurrentLocationlX = 0;
		mViewPager = null;
		mCursorImg = null;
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
