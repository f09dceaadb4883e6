/*
 * Abstract view that paints the base of a chart. It draws filled bands that alternate with gaps,
 * stacked upward from the x axis, and then the x and y axis lines. onDraw calls drawChartData,
 * which subclasses extend to draw their data. The setters only store values, which are read again
 * on the next draw.
 */
package com.taobao.reader.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

/**
 * 图表的底：背景色带、x 轴与 y 轴，以及 x 轴标题栏。子类在 {@link #drawChartData(Canvas)} 中画出数据。
 * 从 x 轴往上，每隔一条色带高度画一条色带，画满可用的高度。
 */
public abstract class BaseChart extends View {

	protected float mBorderWidth = 0f;
	protected float mAxisWidth = 2f;
	protected int mAxisColor = Color.GRAY;
	protected float mAxisYTitleWidth = 0f;
	protected float mAxisXTitleHeight = 0f;
	protected int mAxisXTitleFontColor = Color.GRAY;
	protected float mAxisXTitleFontSize = 18f;
	protected float mAxisXTitleQuadrantRightExtraWidth = 0f;
	protected float mLabelFontSize = 24f;
	protected int mBgBandColor = Color.LTGRAY;
	protected float mBgBandHeight = 20f;
	protected int mBgBandCount = 1;

	public BaseChart(Context context) {
		super(context);
	}

	public BaseChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 数据画在哪个区域 */
	protected abstract RectF getDataDrawingRect();

	/** 数据的最小值与最大值 */
	protected abstract Pair<Double, Double> calcMaxMinValule();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawChartData(canvas);
	}

	/** 画出背景色带与坐标轴 */
	protected void drawChartData(Canvas canvas) {
		// The axis sits above the bottom border, the x title strip and the axis stroke. The left
		// edge comes after the border, the axis stroke and the y title column.
		float axisY = getHeight() - mBorderWidth - mAxisXTitleHeight - mAxisWidth;
		float left = mBorderWidth + mAxisWidth + mAxisYTitleWidth;
		float right = getWidth() - mBorderWidth;
		// 色带与间隔交替，最上面一条是色带
		mBgBandCount = mBgBandHeight > 0 ? Math.max(1, (int) ((axisY - mBorderWidth) / mBgBandHeight + 1) / 2) : 1;
		Paint bandPaint = new Paint();
		bandPaint.setColor(mBgBandColor);
		bandPaint.setStyle(Paint.Style.FILL);
		// Band i has its bottom 2 * i band heights above the axis, which leaves a one-band gap
		// between bands. Example: 100 px from the top border to the axis with 20 px bands gives
		// (int)(100 / 20 + 1) / 2 = 3 bands, at 0–20, 40–60 and 80–100 px up.
		for (int i = 0; i < mBgBandCount; i++) {
			float bottom = axisY - mBgBandHeight * (2 * i);
			canvas.drawRect(left, bottom - mBgBandHeight, right, bottom, bandPaint);
		}
		Paint axisPaint = new Paint();
		axisPaint.setColor(mAxisColor);
		axisPaint.setStrokeWidth(mAxisWidth);
		// Each line sits half a stroke away from the edge, so the stroke lies beside the bands and
		// not over them.
		float axisLineY = axisY + mAxisWidth / 2f;
		float axisLineX = left - mAxisWidth / 2f;
		canvas.drawLine(axisLineX, axisLineY, right, axisLineY, axisPaint);
		// The y axis starts at the top of the highest band, (2 * count - 1) band heights above
		// axisY; with 3 bands of 20 px that is 100 px.
		canvas.drawLine(axisLineX, axisY - mBgBandHeight * (mBgBandCount * 2 - 1), axisLineX, axisLineY, axisPaint);
	}

	public void setAxisColor(int color) {
		mAxisColor = color;
	}

	public void setAxisYTitleWidth(float width) {
		mAxisYTitleWidth = width;
	}

	public void setAxisXTitleHeight(float height) {
		mAxisXTitleHeight = height;
	}

	public void setAxisXTitleFontColor(int color) {
		mAxisXTitleFontColor = color;
	}

	public void setAxisXTitleFontSize(float size) {
		mAxisXTitleFontSize = size;
	}

	public void setAxisXTitleQuadrantRightExtraWidth(float width) {
		mAxisXTitleQuadrantRightExtraWidth = width;
	}

	public void setLabelFontSize(float size) {
		mLabelFontSize = size;
	}

	public void setBgBandColor(int color) {
		mBgBandColor = color;
	}

	public void setBgBandHeight(float height) {
		mBgBandHeight = height;
	}
}
