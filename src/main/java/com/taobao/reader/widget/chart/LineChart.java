/*
 * Draws a line chart of several series that share one set of evenly spaced x positions inside the
 * area left by borders, axes and titles. drawChartData scales every value between the global min
 * and max into the drawing rectangle and draws one x title per point. Series, with their nodes,
 * lines, optional fills and value labels, are drawn only when there are exactly two. The first
 * series' node heights stay in the shared PointF list, so the second pass can place both labels
 * apart.
 */
package com.taobao.reader.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends BaseChart {

	private LineChartData mLinesData;

	private static float DEFAULT_START_LINE_OFFSET = 6.0f;
	private static float DEFAULT_LINE_WIDTH = 1.0f;

	private float mDataLineWidth = DEFAULT_LINE_WIDTH;
	private float mDataNodeRadius = 3.0f;
	private float mStartNodeXOffset = DEFAULT_START_LINE_OFFSET;
	private float mStartNodeYOffset = DEFAULT_START_LINE_OFFSET;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLinesData(LineChartData linesData) {
		mLinesData = linesData;
		// Data that fails isDataValid is still stored, but no redraw is requested, and
		// drawChartData skips it.
		if (linesData.isDataValid()) {
			super.invalidate();
		}
	}

	public void setDataLineWidth(float width) {
		mDataLineWidth = width;
	}

	public void setDataNodeRadius(float width) {
		mDataNodeRadius = width;
	}

	public void setStartNodeXOffset(float offset) {
		mStartNodeXOffset = offset;
	}

	public void setStartNodeYOffset(float offset) {
		mStartNodeYOffset = offset;
	}

	protected void drawChartData(Canvas canvas) {
		super.drawChartData(canvas);
		if (mLinesData != null && mLinesData.isDataValid()) {
			//取最大最小的y坐标范围取值
			Pair<Double, Double> maxMinValue = calcMaxMinValule();
			double minValue = maxMinValue.first.doubleValue();
			double valueRange = maxMinValue.second.doubleValue() - maxMinValue.first.doubleValue();

			RectF dataDrawingRectF = getDataDrawingRect();
			float drawingRange = dataDrawingRectF.height();
			// 填充区域的画笔
			Paint areaPaint = new Paint();
			areaPaint.setStrokeWidth(0);
			areaPaint.setAlpha(44);
			// 线条的画笔
			Paint linePaint = new Paint();
			linePaint.setStrokeWidth(mDataLineWidth);
			linePaint.setAntiAlias(true);
			//数据点的画笔
			Paint pointPaint = new Paint();
			pointPaint.setStyle(Paint.Style.FILL);
			//数据点的x坐标值
			int entityCount = mLinesData.mEntityCount;
			ArrayList<PointF> dataPointFs = calcDataXAxis(entityCount, dataDrawingRectF.left, dataDrawingRectF.right);
			//x轴标题的画笔
			Paint textPaint = new Paint();
			textPaint.setColor(mAxisXTitleFontColor);
			textPaint.setTextSize(mAxisXTitleFontSize);
			textPaint.setTextAlign(Paint.Align.CENTER);
			// Baseline in the bottom title strip, leaving (strip - font)/2 below it. Example:
			// height 300, border 1, strip 30 and font 12 give 290.
			float titleY = getHeight() - mBorderWidth - (mAxisXTitleHeight - mAxisXTitleFontSize) / 2f;
			//x轴坐标标题
			for (int i = 0; i < entityCount; i++) {
				canvas.drawText(mLinesData.mEntityTitles.get(i), dataPointFs.get(i).x, titleY, textPaint);
			}
			List<LineChartData.LineEntity> linesEntities = mLinesData.mLineEntities;
			//目前只做双数据对比
			if (linesEntities != null && linesEntities.size() == 2) {
				// Only the two-series case draws lines and labels; the x titles above are drawn in
				// every case.
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				textPaint.setTextSize(mLabelFontSize);
				SparseArray<String> firstLineLabelsArray = new SparseArray<String>();
				int firstLineColor = 0;
				boolean isInFirstLine = true;
				// Fills reach down to the x axis, below the rectangle's bottom, which sits
				// mStartNodeYOffset higher.
				float areaBottom = getHeight() - mBorderWidth - mAxisXTitleHeight - mAxisWidth;
				Path areaPath = new Path();
				for (LineChartData.LineEntity entity : linesEntities) {
					linePaint.setColor(entity.mLineColor);
					pointPaint.setColor(entity.mLineColor);
					areaPaint.setColor(entity.mAreaColor);
					PointF prePointF = null;
					for (int i = 0; i < entityCount; i++) {
						BaseChartData oneData = entity.mLineData.get(i);
						PointF currentPointF = dataPointFs.get(i);
						// Example: min 10, range 20, height 100 and bottom 400 map the value 20 to
						// 350. A zero range puts every node on the bottom.
						float nodeY = dataDrawingRectF.bottom - (float) (valueRange == 0 ? 0 : (oneData.mValue - minValue) / valueRange) * drawingRange;
						canvas.drawCircle(currentPointF.x, nodeY, mDataNodeRadius, pointPaint);
						if (prePointF != null) {
							//绘制区域填充
							if (entity.mDrawArea) {
								areaPath.reset();
								areaPath.moveTo(prePointF.x, areaBottom);
								areaPath.lineTo(prePointF.x, prePointF.y);
								areaPath.lineTo(currentPointF.x, nodeY);
								areaPath.lineTo(currentPointF.x, areaBottom);
								areaPath.lineTo(prePointF.x, areaBottom);
								canvas.drawPath(areaPath, areaPaint);
							}
							//绘制区域填充结束
							canvas.drawLine(prePointF.x, prePointF.y, currentPointF.x, nodeY, linePaint);
						} else if (entity.mDrawArea) {
							//绘制区域填充
							float areaStartX = mBorderWidth + mAxisWidth + mAxisYTitleWidth;
							// Before the first node, the fill is a flat band at that node's
							// height, running from the data area's left edge (before the start
							// offset) to the node.
							areaPath.reset();
							areaPath.moveTo(areaStartX, areaBottom);
							areaPath.lineTo(areaStartX, nodeY);
							areaPath.lineTo(currentPointF.x, nodeY);
							areaPath.lineTo(currentPointF.x, areaBottom);
							areaPath.lineTo(areaStartX, areaBottom);
							canvas.drawPath(areaPath, areaPaint);
							//绘制区域填充结束
						}
						//如果需要显示当前值
						if (isInFirstLine) {
							// The first pass only records labels by index and draws none of them.
							if (oneData.mLabel != null) {
								firstLineLabelsArray.append(i, oneData.mLabel);
							}
						} else {
							if (oneData.mLabel != null && firstLineLabelsArray.get(i, null) != null) {
								// Here currentPointF.y still holds the first series' node height.
								// A larger y means that node is lower, so the second label goes
								// above its own node and the first label goes under its node.
								// Otherwise the placement is reversed.
								if (currentPointF.y > nodeY) {
									float labelY = (float) (nodeY - mLabelFontSize * 0.3);
									textPaint.setColor(entity.mLineColor);
									canvas.drawText(oneData.mLabel, currentPointF.x, labelY, textPaint);
									labelY = currentPointF.y + mLabelFontSize;
									textPaint.setColor(firstLineColor);
									canvas.drawText(firstLineLabelsArray.get(i), currentPointF.x, labelY, textPaint);
								} else {
									float labelY = nodeY + mLabelFontSize;
									textPaint.setColor(entity.mLineColor);
									canvas.drawText(oneData.mLabel, currentPointF.x, labelY, textPaint);
									labelY = (float) (currentPointF.y - mLabelFontSize * 0.3);
									textPaint.setColor(firstLineColor);
									canvas.drawText(firstLineLabelsArray.get(i), currentPointF.x, labelY, textPaint);
								}
							}
						}
						//如果需要显示当前值 结束
						currentPointF.y = nodeY;
						// Because y was just set to this node's height, the same object gives the
						// previous point for the next segment and, in the second pass, the first
						// series' height.
						prePointF = currentPointF;
					}
					if (isInFirstLine) {
						// Kept so the second pass can colour the first series' labels.
						firstLineColor = entity.mLineColor;
						isInFirstLine = false;
					}
				}
			}
		}
	}

	@Override
	protected RectF getDataDrawingRect() {
		RectF rectF = new RectF();
		float yAxisStart = getHeight() - mBorderWidth - mAxisXTitleHeight - mAxisWidth;
		rectF.bottom = yAxisStart - mStartNodeYOffset;
		// The top lies (2*mBgBandCount - 1) band heights above the axis; for example, 3 bands of
		// 20 px give 100 px.
		rectF.top = yAxisStart - mBgBandHeight * (mBgBandCount * 2 - 1);
		rectF.left = mBorderWidth + mAxisWidth + mAxisYTitleWidth + mStartNodeXOffset;
		rectF.right = getWidth() - mBorderWidth - mAxisXTitleQuadrantRightExtraWidth;
		return rectF;
	}

	@Override
	protected Pair<Double, Double> calcMaxMinValule() {
		// Returns (min, max) over all values of every series; a null series list gives (0, 0).
		Pair<Double, Double> maxMinValue;
		List<LineChartData.LineEntity> lineEntities = mLinesData.getLineData();
		if (lineEntities == null) {
			maxMinValue = new Pair<Double, Double>(0d, 0d);
		} else {
			double minValue = Double.MAX_VALUE;
			double maxValue = -Double.MAX_VALUE;
			for (LineChartData.LineEntity entity : lineEntities) {
				for (BaseChartData data : entity.mLineData) {
					if (minValue > data.mValue)
						minValue = data.mValue;
					if (maxValue < data.mValue)
						maxValue = data.mValue;
				}
			}
			maxMinValue = new Pair<Double, Double>(minValue, maxValue);
		}
		return maxMinValue;
	}

	private ArrayList<PointF> calcDataXAxis(int dataCount, float startX, float stopX) {
		ArrayList<PointF> xAxis = new ArrayList<PointF>();
		// Example: 3 points from 0 to 100 give span 50, so x is 0 and 50, and then stopX exactly.
		// Each y starts at 0 and drawChartData overwrites it.
		float span = (stopX - startX) / (dataCount - 1);
		float pos = startX;
		for (int i = 0, len = dataCount - 1; i < len; i++) {
			xAxis.add(new PointF(pos, 0));
			pos += span;
		}
		xAxis.add(new PointF(stopX, 0));
		return xAxis;
	}
}
