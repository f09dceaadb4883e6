package com.taobao.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose measure and layout can be taken over or adjusted by processors set from
 * outside.
 */
public class CustomRelativeLayout extends RelativeLayout {

	public static class MeasuredDimension {
		public int width;
		public int height;

		public MeasuredDimension(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/** Adjusts the measure. A null dimension keeps what the layout measured. */
	public interface ICustomOnMeasureProcesser {
		public MeasuredDimension measure(int widthMeasureSpec, int heightMeasureSpec);

		/** Whether the processor runs before the layout's own measure */
		public boolean doBeforeSuper();

		/** Whether the layout's own measure runs at all */
		public boolean doSuper();
	}

	/** Adjusts the layout of the children. */
	public interface ICustomOnLayoutProcesser {
		public void layout(boolean changed, int left, int top, int right, int bottom);

		/** Whether the processor runs before the layout's own layout */
		public boolean doBeforeSuper();

		/** Whether the layout's own layout runs at all */
		public boolean doSuper();
	}

	private ICustomOnMeasureProcesser mMeasureProcesser;
	private ICustomOnLayoutProcesser mLayoutProcesser;

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCustomOnMeasureProcesser(ICustomOnMeasureProcesser processer) {
		mMeasureProcesser = processer;
		requestLayout();
	}

	public void setCustomOnLayoutProcesser(ICustomOnLayoutProcesser processer) {
		mLayoutProcesser = processer;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ICustomOnMeasureProcesser processer = mMeasureProcesser;
		if (processer == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		MeasuredDimension dimension = null;
		if (processer.doBeforeSuper()) {
			dimension = processer.measure(widthMeasureSpec, heightMeasureSpec);
		}
		if (processer.doSuper()) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		if (!processer.doBeforeSuper()) {
			dimension = processer.measure(widthMeasureSpec, heightMeasureSpec);
		}
		if (dimension != null) {
			setMeasuredDimension(dimension.width, dimension.height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		ICustomOnLayoutProcesser processer = mLayoutProcesser;
		if (processer == null) {
			super.onLayout(changed, left, top, right, bottom);
			return;
		}
		if (processer.doBeforeSuper()) {
			processer.layout(changed, left, top, right, bottom);
		}
		if (processer.doSuper()) {
			super.onLayout(changed, left, top, right, bottom);
		}
		if (!processer.doBeforeSuper()) {
			processer.layout(changed, left, top, right, bottom);
		}
	}
}
