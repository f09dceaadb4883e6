/*
 * A vertical ScrollView that stops intercepting touches once a drag proves more horizontal than
 * vertical, which leaves sideways gestures to child views. Each ACTION_DOWN allows scrolling
 * again. The first sideways scroll step blocks it until the next press.
 */
package com.taobao.reader.ui.mall.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 要让scrollview 支持双向组件
 * 不能允许scroll view横向拖动的时候也上下动
 * <br/>
 * 滑动的时候判断偏移量
 * 拖一段中不能切换，直到松开手指动作再按下后判断是否允许横向
 */
public class ScrollViewExt extends ScrollView {
	private final GestureDetector mGestureDetector;
	//滚动标志,是否允许滚动
	private boolean mCanScroll = true;
	
	
	public ScrollViewExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mGestureDetector = new GestureDetector(context, new ScrollDetector());
	}

	
	public ScrollViewExt(Context context) {
		this(context, null);
	}

	public ScrollViewExt(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	class ScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (mCanScroll) {
				
				// Only checked while scrolling is still allowed, so one sideways step, say
				// distanceX 10 against distanceY 4, turns it off for the rest of the gesture.
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {
					mCanScroll = true;
				} else {
					mCanScroll = false;
				}
			}
			
			return mCanScroll;
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		if (ev.getAction() ==MotionEvent.ACTION_DOWN) { 
			mCanScroll = true;
		}
		
		if (Build.VERSION.SDK_INT >= 16) { //16是Android4.1
			 boolean isConsumed = mGestureDetector.onTouchEvent(ev);
			 if (!isConsumed) {
				 // The superclass still sees the event so its drag tracking stays current, but the
				 // event goes on to the children.
				 super.onInterceptTouchEvent(ev);
				 return false;
			 }
			 return true;
		} else {
			// The && short-circuits, so the detector only gets events the superclass would
			// intercept.
			return (super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev));
		}
	}

}
