/*
 * A LinearLayout of tab views that works with a ViewPager and draws a cursor under the selected
 * tab, moving it as the pager scrolls. init adds one child per TabInfo, routes their clicks here
 * and selects the starting tab. The first onDraw measures the view in initTab, then every draw
 * places the cursor from the selected tab and the last X passed to onScroll. The cursor is a
 * filled rectangle or the cursorImg drawable, and an optional bottom line is drawn too.
 * setCurrentTab keeps the children's selected state and, when asked, the pager's current item in
 * step.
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
import android.widget.LinearLayout;

import com.taobao.reader.R;

import java.util.List;

/**
 * 配合ViewPager使用的Tab标题栏,绘制随页面滚动的游标
 */
public class TitleIndicator extends LinearLayout implements View.OnClickListener {
    /**
     * Index of the selected child; setDefaultTab may set it before init to choose the starting
     * tab.
     */
    protected int mCurrentTab = 0;//当前的tab
    protected int mTotalTabs = 0;
    private Path mCursorPath = new Path();
    private Path mBottomLine = new Path();
    /**
     * mCurrentLocationlX is the last value given to onScroll; width, height and cursor width are
     * fixed on the first draw.
     */
    private int mCurrentLocationlX, mWidth, mHeight, mCursorHeight, mCursorWidth;
    /**
     * False until the first onDraw finishes; it gates initTab and the one-time build of the bottom
     * line path.
     */
    private boolean mInitialize = false;
    private Paint mPaint = new Paint();
    private ViewPager mViewPager;
    private Drawable mCursorImg;
    private boolean mDrawLineCursor, mNeedPortLine = false;
    private int mBottomLineThick = 2;
    private LayoutInflater mInflater;
    private boolean mHasInit = false;
    private int mTotalPages = 0;
    /**
     * Number of cursor-width slots the children are shifted left by; defaults to 1 and is
     * subtracted from the tab count when dividing the width.
     */
    private int mBlankCount = 1;

    public TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity, or this cast throws ClassCastException.
        mInflater = ((Activity) context).getLayoutInflater();
        TypedArray types = context.obtainStyledAttributes(attrs,
                R.styleable.title_indicator);
        mCursorImg = types.getDrawable(R.styleable.title_indicator_cursorImg);
        // Without a cursorImg attribute the cursor is drawn as a filled rectangle.
        if (mCursorImg == null) {
            mDrawLineCursor = true;
        }
        types.recycle();
    }

    public int getBlankCount() {
        return mBlankCount;
    }

    public void setBlankCount(int count) {
        mBlankCount = count;
    }


    /**
     * 初始化tab
     * 
     * @param pages 各个Tab的信息
     * @param viewpager 关联的ViewPager
     */
    public void init(List<TabInfo> pages, ViewPager viewpager) {
        // Must run before the first draw, because onDraw reads the pager's page margin.
        mViewPager = viewpager;
        setWillNotDraw(false);
        mTotalPages = pages.size();
        mTotalTabs = mTotalPages;
        removeAllViews();
        for (int i = 0; i < mTotalPages; ++i) {
            View tab = pages.get(i).getTab(mInflater, this);
            // The cast requires the view from getTab to already carry LinearLayout layout params.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab
                    .getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL;
            tab.setOnClickListener(this);
            addView(tab);
        }// end for
        // Passing false selects the starting tab without moving the pager.
        setCurrentTab(mCurrentTab, false);
        mHasInit = true;
    }

    public boolean hasInit() {
        return mHasInit;
    }

    /**
     * 重载了Viewgroup的onDraw方法,负责游标和底部线条的绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mInitialize)
            initTab(canvas);
        // Offset from the selected tab's slot, scaled down by the tab count. Example: width 720,
        // page margin 0, 3 tabs, no blanks (cursor 240), tab 1 and scroll X 1080 give (1080 - 720)
        // / 3 = 120, half a cursor width toward tab 2.
        float bias = mTotalTabs != 0 ? (mCurrentLocationlX - mCurrentTab
                * (mWidth + mViewPager.getPageMargin()))
                / mTotalTabs : mCurrentLocationlX;
        bias += getPaddingLeft();
        mCursorPath.rewind();
        final float left_x = mCurrentTab * mCursorWidth + bias;
        final float right_x = (mCurrentTab + 1) * mCursorWidth + bias;
        // The cursor ends 2 px above the bottom edge.
        final float top_y = mHeight - mCursorHeight - 2;
        final float bottom_y = mHeight - 2;
        if (mDrawLineCursor) {
            mCursorPath.moveTo(left_x, top_y);
            mCursorPath.lineTo(right_x, top_y);
            mCursorPath.lineTo(right_x, bottom_y);
            mCursorPath.lineTo(left_x, bottom_y);
            mCursorPath.close();
            canvas.drawPath(mCursorPath, mPaint);
        } else {
            // The image is centered horizontally in its cursor slot and vertically in the full
            // view height.
            final int bg_gap_x = (mCursorWidth - mCursorImg
                    .getIntrinsicWidth()) / 2;
            final int bg_gap_y = (mHeight - mCursorImg.getIntrinsicHeight()) / 2;
            mCursorImg.setBounds((int) left_x + bg_gap_x, bg_gap_y,
                    (int) left_x + bg_gap_x + mCursorImg.getIntrinsicWidth(),
                    bg_gap_y + mCursorImg.getIntrinsicHeight());
            mCursorImg.draw(canvas);
        }
        if (mNeedPortLine) {
            // The path is built only on the first draw, so setNeedPortLine has to be called before
            // it; otherwise the path stays empty and drawing it shows nothing.
            if (!mInitialize) {
                mBottomLine.moveTo(0, mHeight);
                mBottomLine.lineTo(0, mHeight - mBottomLineThick);
                mBottomLine.lineTo(mWidth, mHeight - mBottomLineThick);
                mBottomLine.lineTo(mWidth, mHeight);
                mBottomLine.close();
            }
        }
        canvas.drawPath(mBottomLine, mPaint);
        mInitialize = true;
    }

    protected void setPaintARGB(Paint pt) {
        pt.setARGB(255, 1, 169, 219);
    }

    protected void setCursorHeight(int height) {
        mCursorHeight = height;
    }

    /**
     * tab的一些初始化,放在onDraw里面,因为这时候才能获得控件宽度...
     * @param canvas
     */
    private void initTab(Canvas canvas) {
        mWidth = getWidth();
        mHeight = getHeight();
        // With no tabs, or as many tabs as blanks, the cursor takes the full width. Example: 720 px,
        // 4 tabs, 1 blank gives 240 px per cursor.
        if(mTotalTabs!=0 && mTotalTabs!=mBlankCount)
            mCursorWidth = mWidth / (mTotalTabs-mBlankCount);
        else
            mCursorWidth = mWidth;
        // Unless setCursorHeight gave a nonzero value, the cursor is a tenth of the view height.
        if (mCursorHeight == 0) {
            mCursorHeight = mHeight / 10;
        }
        mPaint.setStyle(Paint.Style.FILL);
        setPaintARGB(mPaint);
        // Moves the children left by mBlankCount cursor widths; onDraw adds the same padding to
        // bias, so the cursor moves with them.
        setPadding(-mCursorWidth * mBlankCount+getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    /**
     * Stores the horizontal scroll position and redraws so the cursor follows it.
     */
    public void onScroll(int currentLocationX) {
        mCurrentLocationlX = currentLocationX;
        invalidate();
    }

    private void setCurrentTab(int index) {
        setCurrentTab(index, true);
    }
    
    private void setCurrentTab(int index,boolean changeViewPage) {

        // Both the old and the new index must be existing children, since getChildAt returns null
        // otherwise.
        getChildAt(mCurrentTab).setSelected(false);
        int pre_index = mCurrentTab;
        mCurrentTab = index;
        getChildAt(mCurrentTab).setSelected(true);
        invalidate();// 使得当前Tab变化
        
        // Skipped when the pager already shows index, so selecting the shown page does not set it
        // again.
        if(changeViewPage && mViewPager.getCurrentItem()!=index){
            mViewPager.setCurrentItem(index);
        }
    }

    public void setCurrentPage(int index){
        setCurrentTab(index);
    }
    
    public void setCurrentPage(int index,boolean changeViewPage){
        setCurrentTab(index,changeViewPage);
    }
    
    @Override
    public void onClick(View v) {
        int key = 0;
        if (v != null) {
            // While mCurrentTab is below mTotalTabs the last two terms cancel, so key is the
            // clicked view's id; e.g. tab 1 of 3 and view id 2 give 2 + 1 - 1 = 2.
            key = v.getId() + mCurrentTab - (mCurrentTab%mTotalTabs);
            setCurrentTab(key);
        }
    }


    public void setNeedPortLine(boolean need) {
        mNeedPortLine = need;
    }

    public void setDefaultTab(int defaultTab) {
        mCurrentTab = defaultTab;
    }

    public int getTotalTabs() {
        return mTotalTabs;
    }

    public void destroy() {
        mViewPager = null;
        mCursorImg = null;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Only the superclass state is saved, so the selected tab is not restored here.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }
}
