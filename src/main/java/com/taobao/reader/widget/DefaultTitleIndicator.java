/*
 * Shows a row of tabs tied to a ViewPager and draws a selection cursor and an optional bottom line
 * under them. init inflates one child view per TabInfo, makes each a click target and selects
 * mCurrentTab. A click selects the tab whose index equals the clicked view's id and moves the
 * pager there. onScroll stores a scroll position and redraws, and onDraw turns that position into
 * the cursor's offset. Sizes and paint are read on the first draw, so setDefaultTab and
 * setNeedPortLine must be called before init and before the view is first drawn.
 */
package com.taobao.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class DefaultTitleIndicator extends LinearLayout implements View.OnClickListener {
	
    private int                mCurrentTab = 0;
    private LayoutInflater     mInflater;
    private int                mTotalTabs  = 0;
    private ViewPager          mViewPager;
    private Path               mCursorPath = new Path();
    private Path               mBottomLine = new Path();
    private int                mCurrentLocationlX;
    private boolean            mInitialize = false;
    private Paint    		   mPaint = new Paint();
    private int 	  		   mWidth,mHeight,mCursorWidth,mCursorHeight;
    private boolean			   mNeedPortLine = false;
    private boolean            mNeedCursor = false;
    private int                mBottomLineThick = 2; 

    
    public DefaultTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity; any other context throws ClassCastException here.
        mInflater = ((Activity)context).getLayoutInflater();
    }

    public void init(List<TabInfo> tabInfos,ViewPager pager){
        mViewPager=pager;
        
        // A LinearLayout skips onDraw by default, so without this neither the cursor nor the line
        // would be painted.
        setWillNotDraw(false);

        mTotalTabs = tabInfos.size();
        for (int i = 0; i < mTotalTabs; i++) {
            View view = tabInfos.get(i).getTab(mInflater, this);
            ((LinearLayout.LayoutParams)view.getLayoutParams()).gravity=Gravity.CENTER_VERTICAL;
            view.setOnClickListener(this);
            addView(view);
        }
        
        setCurrentTab(mCurrentTab);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!mInitialize) {
            initTab(canvas);
        }
        if(mNeedCursor){
		    float offset;
		    if(mTotalTabs!=0){
		    	// This is integer arithmetic: with width 480, no page margin, 3 tabs, tab 1 and
		    	// scroll 600, the offset is (600-480)/3 = 40, so the 160-pixel cursor spans 200 to
		    	// 360.
		    	offset = (mCurrentLocationlX-mCurrentTab * (mWidth+ mViewPager.getPageMargin()))/mTotalTabs;
		    }else{
		    	offset = mCurrentLocationlX;
		    }
		    mCursorPath.rewind();
		    float startPosX = offset+mCurrentTab * mCursorWidth;
		    float toPosX = offset+(mCurrentTab + 1) * mCursorWidth;
		    // The cursor is a filled rectangle mCursorHeight tall, with its bottom 2 pixels above
		    // the view's bottom.
		    float startPosY=mHeight - mCursorHeight-2;
		    float endPosY=mHeight-2;
		    mCursorPath.moveTo(startPosX, startPosY);
		    mCursorPath.lineTo(toPosX, startPosY);
		    mCursorPath.lineTo(toPosX, endPosY);
		    mCursorPath.lineTo(startPosX, endPosY);
		    mCursorPath.close();
		    canvas.drawPath(mCursorPath, mPaint);
        }
        // The line path is built only on the first draw but drawn on every draw, so if the flag
        // was off at that first draw the path stays empty.
        if(mNeedPortLine&&!mInitialize){
		    mBottomLine.moveTo(0, mHeight);
		    mBottomLine.lineTo(0, mHeight-mBottomLineThick);
		    mBottomLine.lineTo(mWidth, mHeight-mBottomLineThick);
		    mBottomLine.lineTo(mWidth, mHeight);
		    mBottomLine.close();
        }
        canvas.drawPath(mBottomLine, mPaint);
        mInitialize = true;
    }
    
    private void initTab(Canvas canvas){
        mWidth = getWidth();
        mHeight = getHeight();
        
        if(mTotalTabs!=0){
            mCursorWidth = mWidth / mTotalTabs;
        }else{
            mCursorWidth = mWidth;
        }
        mCursorHeight = mHeight/10;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setARGB(255,1,169,219);
    }

    public void onScroll(int currentLocation) {
    	mCurrentLocationlX=currentLocation;
        invalidate();
    }

    public void setCurrentTab(int index) {
        // Needs child views, so init must have added the tabs first, and index must be a valid
        // child index.
        getChildAt(mCurrentTab).setSelected(false);
        mCurrentTab = index;
        getChildAt(mCurrentTab).setSelected(true);
        
        invalidate();
        // Trigger the set of the viewpager if needed
        if (mViewPager.getCurrentItem() != index) {
            mViewPager.setCurrentItem(index);
        }
    }

    //Click Switch
    @Override
    public void onClick(View v) {
        // Each tab view's id must equal its tab index for this to pick the right page.
        setCurrentTab(v.getId());
    }
    
    public void setNeedPortLine(boolean b){
    	mNeedPortLine=b;
    }
    
    public void setDefaultTab(int defIndex){
    	mCurrentTab=defIndex;
    }
}
