/*
 * An image view that, when its maskImage attribute gives a drawable with positive intrinsic width
 * and height, always measures to exactly that size. Because that size cannot change, layout
 * requests raised while the image or background drawable is swapped are dropped. requestLayout
 * checks mBlockRequestLayout, which the two setters raise only around the superclass call. The
 * view can also drop its background once a foreground image is set.
 */
package com.taobao.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.taobao.reader.R;

public class FixedSizedImageView extends BaseImageView{

    private int mFixedWidth = 0, mFixedHeight = 0;
    private boolean mBlockRequestLayout = false;
    private boolean mRemoveBgWhenForegroundExists = false;

    public FixedSizedImageView(Context context) {
        super(context);
    }

    public FixedSizedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.FixedSizedImageView);
            // Both sizes come from the same mask drawable, so a drawable without an intrinsic size
            // leaves the view unpinned.
            Drawable drawAbleMask = array
                    .getDrawable(R.styleable.FixedSizedImageView_maskImage);
            array.recycle();

            if(drawAbleMask != null) {
                mFixedWidth = drawAbleMask.getIntrinsicWidth();
                mFixedHeight = drawAbleMask.getIntrinsicHeight();
            }
        }
    }

    public FixedSizedImageView(Context context, AttributeSet attrs, int defStyle) {
        // Reads no attributes, so a view built this way measures through super.onMeasure.
        super(context, attrs, defStyle);
    }

    public void setRemoveBgWhenForegroundExists(boolean removeBg) {
        mRemoveBgWhenForegroundExists = removeBg;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides must be positive, and in that case the incoming specs are ignored entirely.
        if (mFixedWidth > 0 && mFixedHeight > 0) {
            setMeasuredDimension(mFixedWidth, mFixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Layout requests raised during the swap are dropped when a fixed size is set, so changing
        // the image then never triggers a relayout.
        mBlockRequestLayout = true;
        super.setImageDrawable(drawable);
        mBlockRequestLayout = false;

        // This runs only when the new drawable is not null. The null background passes through the
        // blocking override below.
        if (drawable != null && getBackground() != null && mRemoveBgWhenForegroundExists) {
            setBackgroundDrawable(null);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        mBlockRequestLayout = true;
        super.setBackgroundDrawable(background);
        mBlockRequestLayout = false;
    }

    @Override
    public void requestLayout() {
        // Requests made outside the two setters, or by a view without both fixed sides, always go
        // through.
        if (!mBlockRequestLayout || !(mFixedWidth > 0 && mFixedHeight > 0)) {
            super.requestLayout();
        }
    }
}
