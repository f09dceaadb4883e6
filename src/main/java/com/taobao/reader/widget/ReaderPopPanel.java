/*
 * Shows a popup panel next to an anchor rectangle and draws a pointer icon on the side facing the
 * anchor: the down icon at its bottom edge when the panel is above, the up icon at its top when it
 * is below. showPanelAtPosition finds the top-left margin from the anchor's centre, the parent's
 * padded bounds and the measured or estimated panel size, then fades the panel in. hidePanel fades
 * it out and keeps the margins. A configuration change hides the panel and resets its margins to
 * zero. The panel's layout params are cast to RelativeLayout params, so its parent must be a
 * RelativeLayout.
 */
package com.taobao.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.taobao.reader.R;

public class ReaderPopPanel extends RelativeLayout {

	private Drawable mDrawableUpIcon; //向上图标
	private Drawable mDrawableDownIcon; //向下图标
	private boolean mShowDownIcon = false; //是否向下显示
	/**
	 * Horizontal offset of the pointer icon inside the panel; setWidgetPosition sets it so the
	 * icon lines up with the anchor's centre.
	 */
	private int mOffsetX = 0;
	public ReaderPopPanel(Context context) {
		super(context);
		init(context,null);
	}

	public ReaderPopPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}

	public ReaderPopPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs);
	}
	
	/**
	 * Gives each icon its intrinsic bounds at the origin, so dispatchDraw only has to translate
	 * the canvas to place it.
	 */
	private void init(Context context,AttributeSet attr){
		if(attr != null){
	        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.ReaderPopPanel);
	        mDrawableUpIcon = a.getDrawable(R.styleable.ReaderPopPanel_upIcon);
	        mDrawableDownIcon = a.getDrawable(R.styleable.ReaderPopPanel_downIcon);
	        if(mDrawableUpIcon != null){
	        	mDrawableUpIcon.setBounds(0, 0, mDrawableUpIcon.getIntrinsicWidth(), 
	        			mDrawableUpIcon.getIntrinsicHeight());
	        }
	        if(mDrawableDownIcon != null){
	        	mDrawableDownIcon.setBounds(0, 0, mDrawableDownIcon.getIntrinsicWidth(), 
	        			mDrawableDownIcon.getIntrinsicHeight());
	        }
	        a.recycle();
		}
	}
	public void setDrawableUpAndDown(Drawable up,Drawable down){
        mDrawableUpIcon = up;
        mDrawableDownIcon = down;
        if(mDrawableUpIcon != null){
        	mDrawableUpIcon.setBounds(0, 0, mDrawableUpIcon.getIntrinsicWidth(), 
        			mDrawableUpIcon.getIntrinsicHeight());
        }
        if(mDrawableDownIcon != null){
        	mDrawableDownIcon.setBounds(0, 0, mDrawableDownIcon.getIntrinsicWidth(), 
        			mDrawableDownIcon.getIntrinsicHeight());
        }
	}
	/**
	 * Draws after the children so the icon is on top; the icon for the current side must be
	 * non-null by this point.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(mShowDownIcon){
	    	canvas.save();
	    	int height = getHeight();
	    	canvas.translate(mOffsetX,height - mDrawableDownIcon.getIntrinsicHeight());
	    	mDrawableDownIcon.draw(canvas);
	    	canvas.restore();
		}else{
	    	canvas.save();
	    	canvas.translate(mOffsetX, 0);
	    	mDrawableUpIcon.draw(canvas);
	    	canvas.restore();
		}
	}
	/**
	 * clearAnimation stops a fade still running from hidePanel. With reset false the old margins
	 * are kept and the panel only fades in; a null rect does nothing.
	 */
	public void showPanelAtPosition(final Rect rect,final boolean reset){
		clearAnimation();
		if(reset){
			setWidgetPosition(rect, true);
		}else{
			setWidgetPosition(rect, false);
		}
	}
	/**
	 * 隐藏，不会清除位置
	 */
	public void hidePanel(){
		if(mRunnableSet != null){
			removeCallbacks(mRunnableSet);
			mRunnableSet = null;
		}
		// Fades only a visible panel, so repeated calls do not restart the animation.
		if(this.getVisibility() == View.VISIBLE){
			this.setVisibility(View.INVISIBLE);
			Animation alphaAnimation = null;
			alphaAnimation = new AlphaAnimation(1.0f,0.0f);
			alphaAnimation.setDuration(300);
			this.startAnimation(alphaAnimation);
		}
	}
	
	/**
	 * to improve the accurate of position calculating
	 */
	private int mEstimatedHeight = 0;
	public void setEstimatedHeight(int height){
		// Adds the padding: a 180 px content height with 10 px top and bottom padding stores 200.
		// When positive, this value and mEstimatedWidth replace getHeight and getWidth in
		// setWidgetPosition and are written into the layout params.
		mEstimatedHeight = height + getPaddingTop() + getPaddingBottom();
	}
	
	private int mEstimatedWidth = 0;
	public void setEstimatedWidth(int width){
		mEstimatedWidth = width + getPaddingLeft() + getPaddingRight();
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private Runnable mRunnableSet;
	private void setWidgetPosition(Rect rect,boolean reset){
		if(rect != null){
			if(reset){
				//position top and left 
				int x = rect.left + rect.width()/2;
				int y = rect.top;
				
				//position range limit
				View parent = (View)this.getParent();
				final int lowerLX = parent.getPaddingLeft();
				final int higherLX = parent.getWidth() - parent.getPaddingRight();
				final int lowerTY = parent.getPaddingTop();
				final int higherTY = parent.getHeight() - parent.getPaddingBottom();
				
				//panel width and height
				int width;
				int height;
				width = this.getWidth();
				height = this.getHeight();
				if(mEstimatedHeight > 0){
					height = mEstimatedHeight;
				}
				if(mEstimatedWidth > 0){
					width = mEstimatedWidth;
				}
				//the top left position
				int lx = x - width/2;
				int rx = lx + width;
				int ty = y - height;
				int by = 0;
				//show down icon
				mShowDownIcon = true;
				//horizontal position limit
				if(lx < lowerLX){
					int interval = lowerLX - lx;
					lx = lx + interval;
				}else if(rx > higherLX){
					int interval = rx - higherLX;
					lx = lx - interval;
				}
				//offset down icon's horizontal location
				mOffsetX = x - lx - mDrawableDownIcon.getIntrinsicWidth()/2 - lowerLX;
				//vertical position limit
						
				if(ty < lowerTY){
					ty = rect.bottom;
					mShowDownIcon = false;
					by = ty + height;
					if(by > higherTY){
						ty = rect.top;
						int interval = lowerTY - ty;
						ty = ty + interval;
						mShowDownIcon = true;

					}
				}
				//set position on top left
				LayoutParams lp = (LayoutParams)this.getLayoutParams();
				if(mEstimatedWidth > 0)
					lp.width = mEstimatedWidth;
				if(mEstimatedHeight > 0)
					lp.height = mEstimatedHeight;
				// Places the panel by its top-left corner.
				lp.setMargins(lx, ty, 0, 0);
				this.setLayoutParams(lp);
			}
			this.setVisibility(View.VISIBLE);
			Animation alphaAnimation = null;
			alphaAnimation = new AlphaAnimation(0.0f,1.0f);
			alphaAnimation.setDuration(300);
			this.startAnimation(alphaAnimation);
		}
	}
	@SuppressLint("NewApi")
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Hides the panel and zeroes its margins so it does not stay where it was placed for the
		// old size.
		hidePanel();
		LayoutParams lp = (LayoutParams)this.getLayoutParams();
		lp.setMargins(0, 0, 0, 0);
		setLayoutParams(lp);
		super.onConfigurationChanged(newConfig);
	}
	private boolean mNeedLayout = false;
	@Override
	public void requestLayout() {
		mNeedLayout = true;
		super.requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mNeedLayout = false;
	}

	
}
