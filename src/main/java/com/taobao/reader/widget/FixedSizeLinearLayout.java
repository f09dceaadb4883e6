/*
 * Lets a LinearLayout pin its width, its height or both to the intrinsic size of drawables named
 * by the widthReference and heightReference attributes. init reads those sizes once at
 * construction. onMeasure then forces exact specs for the pinned sides and reports those sides as
 * the measured size. A value of zero means a side is not pinned, which is the state the
 * one-argument constructor leaves.
 */
package com.taobao.reader.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.taobao.reader.R;

public class FixedSizeLinearLayout extends LinearLayout {

    private int mFixedWidth = 0, mFixedHeight = 0;

    public FixedSizeLinearLayout(Context context) {
        super(context);
    }

    public FixedSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(11)
    public FixedSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.FixedSizeLayout);
            
            Drawable widthReference = array.getDrawable(R.styleable.FixedSizeLayout_widthReference);
            Drawable heightReference = array.getDrawable(R.styleable.FixedSizeLayout_heightReference);
            
            if(widthReference != null) {
                // Drawables without an intrinsic size report -1, which the positive checks in
                // onMeasure treat as unpinned.
                mFixedWidth = widthReference.getIntrinsicWidth();
            }
            
            if(heightReference != null) {
                mFixedHeight = heightReference.getIntrinsicHeight();
            }
            array.recycle();
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec = mFixedHeight > 0 ? MeasureSpec.makeMeasureSpec(mFixedHeight, MeasureSpec.EXACTLY) : heightMeasureSpec;
        // Children are measured against the pinned sizes; for example, a 120-pixel reference
        // height gives them an EXACTLY 120 height spec.
        super.onMeasure(mFixedWidth > 0 ? MeasureSpec.makeMeasureSpec(mFixedWidth, MeasureSpec.EXACTLY) : widthMeasureSpec, heightSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        
        if (mFixedHeight > 0) {
            height = mFixedHeight;
        }
        
        if (mFixedWidth > 0) {
            width = mFixedWidth;
        }
        
        // With nothing pinned, the size that super.onMeasure chose is kept.
        if(mFixedHeight > 0 || mFixedWidth > 0) {
            setMeasuredDimension(width, height);
        }
    }
}
