/*
 * Abstract ViewGroup for a settings row. It adds a right arrow first, centers it inside the right
 * padding, and lets the subclass place its own children through childLayout. Each child is
 * measured at its fixed layout size, or else at most the row width with free height. The row
 * height comes from getWishedHeight, resolved against the parent's spec. After the children, a 1
 * px divider is drawn along the bottom unless showDivider(false) turns it off.
 */
package com.taobao.reader.widget.settingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.reader.R;

/**
 * Base of the settings rows: a ViewGroup as wide as the screen with a right arrow and a divider
 * line at its bottom. Subclasses add their views, place them in {@link #childLayout} and give
 * their height with {@link #getWishedHeight()}.
 */
public abstract class RichSettingsView extends ViewGroup {

    /**
     * Screen metrics are read once in the constructor, and subclasses size their children from
     * them. The padding is 10 dp, for example 30 px at density 3.
     */
    protected int mScreenWidth;
    protected float mScreenDensity;
    protected int mHorizontalPadding;

    private final ImageView mArrowRight;
    private final Paint mDividerPaint = new Paint();
    private boolean mShowDivider = true;

    public RichSettingsView(Context context) {
        this(context, null, 0);
    }

    public RichSettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenDensity = metrics.density;
        mHorizontalPadding = (int) (10 * mScreenDensity);
        mDividerPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
        mDividerPaint.setStrokeWidth(1);
        // ViewGroups set the will-not-draw flag by default; this clears it.
        setWillNotDraw(false);

        mArrowRight = new ImageView(context);
        mArrowRight.setImageResource(R.drawable.rs_arrow_expend_right);
        addView(mArrowRight, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Places the subclass's views inside the row. */
    public abstract void childLayout(int l, int t, int r, int b);

    /** The height the row wants. */
    public abstract int getWishedHeight();

    public void setArrowRightVisibility(int visibility) {
        mArrowRight.setVisibility(visibility);
    }

    public void showDivider(boolean show) {
        mShowDivider = show;
        invalidate();
    }

    public void setDividerColor(int color) {
        mDividerPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width spec falls back to the screen width.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? mScreenWidth
                : MeasureSpec.getSize(widthMeasureSpec);
        // Children may use at most the row width and any height; measureChild below replaces these
        // specs when a child has a fixed size.
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // getWishedHeight runs after the children are measured, so subclasses can add up their
        // measured heights.
        setMeasuredDimension(width, resolveSize(getWishedHeight(), heightMeasureSpec));
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative, so only sizes of 0 or more become exact
        // specs.
        int widthSpec = lp != null && lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : parentWidthMeasureSpec;
        int heightSpec = lp != null && lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : parentHeightMeasureSpec;
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = (b - t - mArrowRight.getMeasuredHeight()) / 2;
        mArrowRight.layout(r - l - mHorizontalPadding - mArrowRight.getMeasuredWidth(), top, r - l
                - mHorizontalPadding, top + mArrowRight.getMeasuredHeight());
        // childLayout receives the bounds relative to the parent, so subclasses work with r - l
        // and b - t.
        childLayout(l, t, r, b);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShowDivider) {
            // The divider is drawn after the children, so it lies over them on the last pixel row.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, mDividerPaint);
        }
    }
}
