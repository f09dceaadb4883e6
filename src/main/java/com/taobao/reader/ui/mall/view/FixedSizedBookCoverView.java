/*
 * A book cover image view that can take a fixed size from the intrinsic width and height of the
 * maskImage attribute, and then reports that size from onMeasure whatever the parent asks. While a
 * new image is being set, requestLayout calls are swallowed, so swapping covers does not start a
 * new measure pass. After each image change, optional flags either fade the background out while
 * an image is shown or drop the background for good.
 */
package com.taobao.reader.ui.mall.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.BookCoverView;

public class FixedSizedBookCoverView extends BookCoverView{
	private int mFixedWidth = 0;
	private int mFixedHeight = 0;
	private boolean mBlockRequestLayout = false;//setimageview动作不做requestLayout请求，以免触发measure
	private boolean mHideBgWhenForegroundExists =false;
	private boolean mRemoveBgWhenForegroundExists =false;
	public FixedSizedBookCoverView(Context context) {
		super(context);
	}

	public FixedSizedBookCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(attrs != null) {
			// Only the size of the maskImage drawable is read; with no mask, or a mask whose
			// intrinsic width or height is not positive, sizing is left to the superclass.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedSizedImageView);
			Drawable maskImg = typedArray.getDrawable(R.styleable.FixedSizedImageView_maskImage);
			typedArray.recycle();
			if(maskImg != null) {
				mFixedWidth = maskImg.getIntrinsicWidth();
				mFixedHeight = maskImg.getIntrinsicHeight();
			}
		}
	}

	public FixedSizedBookCoverView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	/**设置前景遮盖后猜隐藏背景色*/
	public void setHideBgWhenForegroundExists(boolean hide){
		this.mHideBgWhenForegroundExists = hide;
	}
	
	public void setRemoveBgWhenForegroundExists(boolean hide){
		this.mRemoveBgWhenForegroundExists = hide;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(mFixedWidth > 0 && mFixedHeight > 0) {
			setMeasuredDimension(mFixedWidth, mFixedHeight);
		}else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		mBlockRequestLayout = true;
		super.setImageDrawable(drawable);
		mBlockRequestLayout = false;
		
		// Alpha goes to 0 when an image is set and back to 255 when it is cleared. Removal cannot
		// be undone, because a later call finds no background and skips both branches.
		if(this.getBackground()!=null){
			if(this.mHideBgWhenForegroundExists){
				if(drawable == null)
					this.getBackground().setAlpha(255);
				else
					this.getBackground().setAlpha(0);

			}

			if(this.mRemoveBgWhenForegroundExists){
				this.setBackgroundDrawable(null);
			}

		}
	}
	
	@Override
	public void requestLayout() {
		if(!mBlockRequestLayout) {
			super.requestLayout();
		}
	}
}
