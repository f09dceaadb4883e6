/*
 * Sizes an image view from the intrinsic size of a `maskImage` drawable read from layout
 * attributes, so that swapping images never changes its footprint. The constructors store that
 * size, `onMeasure` applies it, and `requestLayout` skips relayout while `setImageDrawable` runs.
 * After each image change, the background can be made transparent or removed, depending on two
 * setter flags.
 */
package com.taobao.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.taobao.common.util.ResourceUtil;

/**
 * 定宽的Imageview, 大小取自设置的本地图片(maskImage)的固有尺寸
 */
public class FixedSizedImageView extends BaseImageView {

    /**
     * Both stay 0 without a mask; a drawable with no intrinsic size reports -1, which the
     * positivity checks also treat as unfixed.
     */
    private int maskWidth = 0;
    private int maskHeight = 0;

    private boolean settingImageDrawable = false;
    private boolean hideBgWhenForegroundExists = false;
    private boolean removeBgWhenForegroundExists = false;

    public FixedSizedImageView(Context context) {
        super(context);
    }

    public FixedSizedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The styleable array is resolved by name at runtime; when it is null, attributes are
        // ignored and measuring falls back to the base class.
        int[] aryStyle = ResourceUtil.getStyleableArray(context, "FixedSizedImageView");

        if (aryStyle != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    aryStyle);

            Drawable drawAbleMask = array.getDrawable(ResourceUtil.getStyleableIndex(context, "FixedSizedImageView_maskImage"));

            // Recycling happens before the intrinsic size is read, which is fine because the
            // drawable reference is already held.
            array.recycle();

            if (drawAbleMask != null) {
                maskWidth = drawAbleMask.getIntrinsicWidth();
                maskHeight = drawAbleMask.getIntrinsicHeight();
            }
        }
    }

    public FixedSizedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int[] aryStyle = ResourceUtil.getStyleableArray(context, "FixedSizedImageView");

        if (aryStyle != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    aryStyle, defStyle, 0);

            Drawable drawAbleMask = array.getDrawable(ResourceUtil.getStyleableIndex(context, "FixedSizedImageView_maskImage"));

            array.recycle();

            if (drawAbleMask != null) {
                maskWidth = drawAbleMask.getIntrinsicWidth();
                maskHeight = drawAbleMask.getIntrinsicHeight();
            }
        }
    }

    /**
     * 设置前景图时, 是否隐藏掉背景图
     */
    public void setHideBgWhenForegroundExists(
            boolean hideBgWhenForegroundExists) {
        this.hideBgWhenForegroundExists = hideBgWhenForegroundExists;
    }

    /**
     * 设置前景图之后, 是否删除背景图
     */
    public void setRemoveBgWhenForegroundExists(
            boolean removeBgWhenForegroundExists) {
        this.removeBgWhenForegroundExists = removeBgWhenForegroundExists;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maskWidth > 0 && maskHeight > 0) {
            // The parent's measure specs are ignored entirely; for example, a 120x80 mask measures
            // 120x80 even under an exact 200-pixel width spec.
            setMeasuredDimension(maskWidth, maskHeight);

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // When a mask size is fixed, the flag makes requestLayout a no-op while the base class
        // swaps the drawable, and it is cleared right after.
        settingImageDrawable = true;
        super.setImageDrawable(drawable);
        settingImageDrawable = false;

        if (getBackground() != null) {

            // The alpha is set on the background drawable itself, so clearing the image later
            // (null) restores it to fully opaque 255.
            if (hideBgWhenForegroundExists) {
                if (drawable != null) {
                    getBackground().setAlpha(0);
                } else {
                    getBackground().setAlpha(255);
                }
            }

            if (removeBgWhenForegroundExists && drawable != null) {
                // Removal is permanent: a later null image cannot bring the background back, and
                // the alpha handling above then finds no background.
                setBackgroundDrawable(null);
            }
        }
    }

    // 设置图片期间不触发重新布局, 尺寸由maskImage固定
    @Override
    public void requestLayout() {
        // Relayout is suppressed only when both conditions hold: a drawable swap is in progress
        // and the mask size is fixed.
        if (!settingImageDrawable || !(maskWidth > 0 && maskHeight > 0)) {
            super.requestLayout();
        }
    }

}
