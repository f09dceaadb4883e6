/*
 * Forces this RelativeLayout's width and height to the intrinsic size of reference drawables given
 * as XML attributes, each axis independently. The sizes are read once in readStyleSize during
 * inflation; an instance built with only a Context measures like a plain RelativeLayout.
 */
package com.taobao.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.taobao.common.util.ResourceUtil;

public class FixedSizeRelativeLayout extends RelativeLayout {

	private int fixedWidth = 0;
	private int fixedHeight = 0;

	public FixedSizeRelativeLayout(Context context) {
		super(context);
	}

	public FixedSizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readStyleSize(context, attrs);
	}

	public FixedSizeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readStyleSize(context, attrs);
	}
	
	private void readStyleSize(Context context, AttributeSet attrs){
		int[] aryStyle = ResourceUtil.getStyleableArray(context, "FixedSizeLayout");
		if(aryStyle!=null && attrs!=null){
			TypedArray array = context.obtainStyledAttributes(attrs, aryStyle);
			// Drawables without an intrinsic size report -1, so that axis stays unfixed.
			Drawable dWidthRef = array.getDrawable( ResourceUtil.getStyleableIndex(context, "FixedSizeLayout_widthReference") );
			Drawable dHeightRef = array.getDrawable(ResourceUtil.getStyleableIndex(context, "FixedSizeLayout_heightReference") );
			if( dWidthRef != null ){
				fixedWidth = dWidthRef.getIntrinsicWidth();
			}
			if( dHeightRef != null ){
				fixedHeight = dHeightRef.getIntrinsicHeight();
			}
			array.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wmsMode = widthMeasureSpec;
		int hmsMode = heightMeasureSpec;
		// Each fixed axis is measured as EXACTLY its reference size, which overrides the parent's
		// spec for the children too; a 48 px tall reference gives an EXACTLY 48 height spec.
		if( fixedHeight>0 ){
			hmsMode = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
		}
		if( fixedWidth >0 ){
			wmsMode = MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY);
		}
		super.onMeasure(wmsMode, hmsMode);
		int parentWidth = getMeasuredWidth();
		int parentHeight = getMeasuredHeight();
		if( fixedHeight > 0 ){
			parentHeight = fixedHeight;
		}
		if( fixedWidth > 0 ){
			parentWidth = fixedWidth;
		}
		
		// Sets the fixed sizes again after the superclass measured, so the reported size matches
		// them; if neither axis is fixed the superclass result is kept.
		if( fixedHeight > 0 || fixedWidth > 0 ){
			setMeasuredDimension(parentWidth, parentHeight);
		}
		
	}
}
