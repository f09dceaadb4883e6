/*
 * Draws a bar chart in which each entry becomes one vertical stick in its own colour, with a title
 * centred under it and an optional value label just above its top. setStickData stores the list
 * and requests a redraw. drawChartData then gets the largest value from calcMaxMinValule, the
 * plotting area from getDataDrawingRect and each stick's left and right edges from calcDataXAxis.
 * Every stick is scaled so that the largest value fills the full height of the area. Stick width
 * and the cap on the gap between sticks are fields that are read at draw time.
 */
package com.taobao.reader.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class StickChart extends BaseChart {
    /**
     * One bar. mColor fills the stick and colours its label, mTitle is drawn under the axis,
     * mData.mValue sets the height and mData.mLabel, if present, is drawn above the stick.
     */
    public static class StickEntity {
        public String mTitle;
        public int mColor;
        public BaseChartData mData;

        public StickEntity(int color, String title, BaseChartData data) {
            mColor = color;
            mTitle = title;
            mData = data;
        }
    }

    /**
     * 柱子最大间隔
     */
    private static float DEFAULT_MAX_SPAN = 44f;
    private static float DEFAULT_STICK_WIDTH = 66f;

    private List<StickEntity> mStickData;
    private float mMaxSpan = DEFAULT_MAX_SPAN;
    private float mStickWidth = DEFAULT_STICK_WIDTH;

    public StickChart(Context context) {
        super(context);
    }

    public StickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect on the next draw; unlike setStickData, it does not request a redraw.
     */
    public void setMaxSpan(float maxSpan) {
        mMaxSpan = maxSpan;
    }

    @Override
    protected RectF getDataDrawingRect() {
        RectF rectF = new RectF();
        float yAxisStart = getHeight() - mBorderWidth - mAxisXTitleHeight - mAxisWidth;
        rectF.bottom = yAxisStart;
        // The top sits (2 × band count − 1) band heights above the axis, then moves down by one
        // label font size so a value label still fits above the tallest stick.
        rectF.top = yAxisStart - mBgBandHeight * (mBgBandCount * 2 - 1) + mLabelFontSize;
        
        rectF.left = mBorderWidth + mAxisWidth + mAxisYTitleWidth; // 缩进
        rectF.right = getWidth() - mBorderWidth - mAxisXTitleQuadrantRightExtraWidth;

        return rectF;
    }

    public void setStickData(List<StickEntity> stickData) {
        mStickData = stickData;

        // 请求重绘
        super.invalidate();
    }

    /**
     * Like setMaxSpan, this is read only at the next draw and does not request one.
     */
    public void setStickWidth(float stickWidth) {
        mStickWidth = stickWidth;
    }

    @Override
    protected void drawChartData(Canvas canvas) {
        super.drawChartData(canvas);

        if (null == mStickData || mStickData.size() == 0) {
            return;
        }

        // Only the max is used. Stick height is value / max of the full area height, so a value of
        // half the max gives a stick half as tall.
        Pair<Double, Double> maxminvalue = calcMaxMinValule();
        double maxvalue = maxminvalue.second;

        int numdata = mStickData.size();
        RectF dataDrawingRectF = getDataDrawingRect();
        float starty = dataDrawingRectF.bottom;
        float maxstickheight = dataDrawingRectF.height();
        ArrayList<PointF> dataXAxisArrayList = calcDataXAxis(numdata, dataDrawingRectF.left, dataDrawingRectF.right);

        Paint paint = new Paint();
        Paint textpaint = new Paint();

        textpaint.setTextAlign(Paint.Align.CENTER);

        // Baseline that vertically centres the title inside the X title band. For example, a band
        // of 30 and a font of 20 put the baseline 5 px above the bottom border.
        float titleY = getHeight() - mBorderWidth - (mAxisXTitleHeight - mAxisXTitleFontSize) / 2f;
        for (int i = 0; i < numdata; ++i) {
            StickChart.StickEntity entity = mStickData.get(i);
            PointF dataXAxisPointF = dataXAxisArrayList.get(i);

            // draw title
            textpaint.setColor(mAxisXTitleFontColor);
            textpaint.setTextSize(mAxisXTitleFontSize);
            // Each title is centred between the stick's left edge (x) and right edge (y).
            canvas.drawText(entity.mTitle, (dataXAxisPointF.x + dataXAxisPointF.y) / 2f, titleY, textpaint);

            // A zero max skips sticks and labels but still draws titles. calcMaxMinValule also
            // returns zero when any entry has null mData, so in that case only titles appear.
            if (maxvalue != 0) {
                float stickheight = (float)(entity.mData.mValue * maxstickheight / maxvalue);

                // draw stick
                paint.setColor(entity.mColor);
                canvas.drawRect(dataXAxisPointF.x, starty - stickheight, dataXAxisPointF.y, starty, paint);

                // draw value
                if (null != entity.mData && null != entity.mData.mLabel) {
                    textpaint.setColor(entity.mColor);
                    textpaint.setTextSize(mLabelFontSize);

                    // The label baseline sits one fifth of the label font size above the top of
                    // the stick.
                    canvas.drawText(entity.mData.mLabel, (dataXAxisPointF.x + dataXAxisPointF.y) / 2f,
                                    (float)(starty - stickheight - mLabelFontSize * 0.2), textpaint);
                }
            }
        }
    }

    /**
     * 返回 double pair。其中，第一个成员为min值，第二个为max值
     */
    @Override
    protected Pair<Double, Double> calcMaxMinValule() {
        // Starting outside any real value lets the first entry set both bounds.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (StickEntity entity : mStickData) {
            // One missing data object makes the whole range (0, 0) rather than just skipping that
            // entry.
            if (null == entity.mData) {
                // 缺省数据，按0处理
                return new Pair<Double, Double>(0.0, 0.0);
            }

            double value = entity.mData.mValue;
            if (value > max) {
                max = value;
            }

            if (value < min) {
                min = value;
            }
        }

        return new Pair<Double, Double>(min, max);
    }

    /**
     * Returns one PointF per stick, with x as its left edge and y as its right edge. The free
     * width is split into numdata + 1 equal gaps. When a gap exceeds mMaxSpan, the gaps are capped
     * and the group is centred. Example: 400 px wide, 3 sticks of 66 and a max gap of 44 give span
     * = (400 − 198) / 4 = 50.5, capped to 44. The sticks and two gaps then take 286 px, and the
     * first stick starts 57 px in, leaving 57 px on each side.
     */
    private ArrayList<PointF> calcDataXAxis(int numdata, float minx, float maxx) {
        ArrayList<PointF> datax = new ArrayList<PointF>();
        float span = (maxx - minx - numdata * mStickWidth) / (numdata + 1);

        float left = minx + span;
        float realspan = span;

        if (span > mMaxSpan) {
            realspan = mMaxSpan;
            // Shifts the first stick right by half the width saved by capping the numdata − 1
            // inner gaps, which centres the group.
            left = minx + span + (span - mMaxSpan) * (numdata - 1) / 2f;
        }

        for (int i = 0; i < numdata; ++i) {
            PointF pointf = new PointF(left, left + mStickWidth);
            datax.add(pointf);
            left += mStickWidth + realspan;
        }

        return datax;
    }
}
