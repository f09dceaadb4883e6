/*
 * An image view that takes its width from the measure spec and derives its height from the aspect
 * ratio of its background drawable. The background's intrinsic size is captured at construction,
 * and again whenever an image is set; the background is then removed so that only the image draws.
 */
package com.taobao.reader.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.taobao.common.util.ViewCompatExt;

public class AutoScaleImageView extends BaseImageView{
    private int mBackgroundWidth;
    private int mBackgroundHeight;
    private boolean mHasBackgroundSize;
    
    public AutoScaleImageView(Context context) {
        super(context);
        init();
    }

    public AutoScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        final Drawable background = getBackground();
        if (background == null) {
            if (mHasBackgroundSize) {
                return;
            }
            // If an image was already set through the overridden setImageDrawable during the
            // superclass constructor, the size was captured there and the background removed, so a
            // missing background is expected. Otherwise construction fails.
            throw new NullPointerException("The background must not be null.. please set...");
        }
        
        mBackgroundWidth = background.getIntrinsicWidth();
        mBackgroundHeight = background.getIntrinsicHeight();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        final Drawable background = getBackground();
        if (background != null) {
            mBackgroundWidth = background.getIntrinsicWidth();
            mBackgroundHeight = background.getIntrinsicHeight();
            // Once the background is cleared below, later calls find it null and keep the size
            // captured here.
            mHasBackgroundSize = true;
        }
        super.setImageDrawable(drawable);
        // The background only supplies proportions, so it is removed after its size is recorded.
        ViewCompatExt.setBackgroundCompat(this, null);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is derived from the width spec alone; heightMeasureSpec is not used.
        setMeasuredDimension(getWidthSize(widthMeasureSpec), getHeightSize(widthMeasureSpec, heightMeasureSpec));
    }
    
    private int getWidthSize(int widthMeasureSpec) {
        return MeasureSpec.getSize(widthMeasureSpec);
    }
    
    private int getHeightSize(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = getWidthSize(widthMeasureSpec);
        int heightSize;
        // At the background's own width its height is used directly. For a 100x50 background at
        // width 333, the ratio is 3.33, so the height is (int)(166.5 + 0.5) = 167.
        if (widthSize == mBackgroundWidth) {
            heightSize = mBackgroundHeight;
        }
        else {
            float ratio = (float)widthSize / mBackgroundWidth;
            heightSize = (int) (mBackgroundHeight * ratio + 0.5f);
        }

        return heightSize;
    }
}
