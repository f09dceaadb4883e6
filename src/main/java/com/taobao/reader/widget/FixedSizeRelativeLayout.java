/*
 * Works like the LinearLayout version above, but for a RelativeLayout: the positive intrinsic
 * width and height of the widthReference and heightReference drawables become exact sizes for this
 * layout and for the specs its children see. Sizes are read once in init, which only the attribute
 * constructors call, so a layout built in code stays unpinned.
 */
package com.taobao.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.taobao.reader.R;

public class FixedSizeRelativeLayout extends RelativeLayout {

    private int mFixedWidth = 0, mFixedHeight = 0;

    public FixedSizeRelativeLayout(Context context) {
        super(context);
    }

    public FixedSizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FixedSizeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs) {
        // A null attrs leaves both sizes at zero, meaning unpinned.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                            R.styleable.FixedSizeLayout);
            
            Drawable widthReference = array.getDrawable(R.styleable.FixedSizeLayout_widthReference);
            Drawable heightReference = array.getDrawable(R.styleable.FixedSizeLayout_heightReference);
            
            if(widthReference != null) {
                mFixedWidth = widthReference.getIntrinsicWidth();
            }
            
            if(heightReference != null) {
                mFixedHeight = heightReference.getIntrinsicHeight();
            }
            // The array is recycled after both drawables are fetched, because it cannot be read
            // afterwards.
            array.recycle();
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec = mFixedHeight > 0 ? MeasureSpec.makeMeasureSpec(mFixedHeight, MeasureSpec.EXACTLY) : heightMeasureSpec;
        // With a 300-pixel width reference and no height reference, children get EXACTLY 300 for
        // width and the parent's height spec unchanged.
        super.onMeasure(mFixedWidth > 0 ? MeasureSpec.makeMeasureSpec(mFixedWidth, MeasureSpec.EXACTLY) : widthMeasureSpec, heightSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        
        if (mFixedHeight > 0) {
            height = mFixedHeight;
        }
        
        if (mFixedWidth > 0) {
            width = mFixedWidth;
        }
        
        // Reapplies the pinned sides in case super.onMeasure settled on a different size.
        if(mFixedHeight > 0 || mFixedWidth > 0) {
            setMeasuredDimension(width, height);
        }
    }
}
