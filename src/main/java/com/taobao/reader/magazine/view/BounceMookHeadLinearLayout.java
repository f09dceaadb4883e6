/*
 * A vertical LinearLayout that scrolls its own content to hide or show a header above a
 * ScrollWebViewGroup child, lets the user over-pull downward with resistance, and paints a header
 * background behind the area above that child. dispatchTouchEvent records the touched child and Y
 * positions and feeds every event to a GestureDetector. Its onScroll decides when the layout takes
 * the gesture away from its children (mInterceptTouchEvent); after that, drags move the content
 * through scroll(). On release, a Scroller animates the content back or to a settled position, and
 * computeScroll applies each frame through the clamped scrollTo(int). onMeasure and onLayout find
 * the scroll child and set the range [mMaxNegativeScrollY, mMaxPositiveScrollY] that every scroll
 * is kept within.
 */
package com.taobao.reader.magazine.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.taobao.reader.R;

public class BounceMookHeadLinearLayout extends LinearLayout {

    /**
     * Base animation time: bounce durations scale it by distance over the over-pull range, and a
     * release that opens the child above uses it directly.
     */
    private static final int ANIMATION_SCREEN_SET_DURATION_MILLIS = 500;

    /**
     * True from ACTION_DOWN until the UP/CANCEL handling finishes; bounceToTop notifies the
     * listener only while it is set.
     */
    private boolean mIsTouched = false;

    private OnBounceLinearLayoutListener mOnBounceLinearLayoutListener;

    public interface OnBounceLinearLayoutListener {
        /**
         * amount is the current scroll offset minus the target offset, so its sign tells the
         * direction of the bounce.
         */
        public void onBounceToTop(int amount, boolean hideHeaderView);
    }

    /**
     * The child under the finger at ACTION_DOWN; the release logic depends on whether it is the
     * ScrollWebViewGroup.
     */
    private View                mMotionTarget;

    /**
     * Once true, onInterceptTouchEvent takes the rest of the gesture from the children and drags
     * go to scroll(). It is cleared after the UP/CANCEL has been dispatched.
     */
    private boolean             mInterceptTouchEvent    = false;
    /**
     * Cleared in onDown and set by the first onScroll; a release with no movement always bounces
     * back.
     */
    private boolean             mMoved;

    /**
     * Over-pull limit in the downward direction, a negative scrollY set in onLayout.
     */
    private int                 mMaxNegativeScrollY     = 0;

    // 从ScrollView开始显示的最小高度（基础线位置）
    private int                 mMaxPositiveScrollY     = 0;

    /**
     * Index of the ScrollWebViewGroup child, set in setScrollViewHieght; it stays 0 until one is
     * found.
     */
    private int                 mScrollViewIndex        = 0;

    /**
     * The Y values are in view coordinates, without scroll; their difference tells the release
     * direction.
     */
    private float               mDownYPosition          = 0;
    private float               mLastYPosition          = 0;

    private final GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
        public boolean onDown(MotionEvent e) {
            mMoved = false;
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        // distanceY is the previous Y minus the current Y, so it is positive when the finger moves
        // up. A horizontal drag that starts on a FrameLayout is left to the children. Otherwise,
        // while the header is not fully hidden (scrollY below max), the layout intercepts. When
        // the header is hidden, a downward drag on a ScrollWebViewGroup that reports
        // isReadyForScrollUp returns true, and dispatchTouchEvent then intercepts as well.
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean ret = false;

            if (!mMoved) {
                mMoved = true;
            }

            final boolean intercept = mInterceptTouchEvent;
            if (!intercept) {
                boolean horizontalScrolling = Math.abs(distanceX) > Math.abs(distanceY);

                View scrollViewChild = getChildAt(mScrollViewIndex);
                if (scrollViewChild != null && scrollViewChild.getVisibility() == View.VISIBLE) {
                    if (!(mMotionTarget instanceof FrameLayout && horizontalScrolling)) {
                        int scrollY = getScrollY();

                        if (scrollY < mMaxPositiveScrollY) {
                            interceptChildTouch();
                        } else if (distanceY < 0 && mMotionTarget instanceof ScrollWebViewGroup && ((ScrollWebViewGroup) mMotionTarget).isReadyForScrollUp()) {
                            //自定义处理webviewgroup滑动事件
                            ret = true;
                        }
                    }
                }
            } else {
                // The cast applies before the division: a 7.8px finger move becomes 7 and then
                // scrolls 3px, so pulling feels harder than the finger motion.
                scroll((int) distanceY / 2); // 越拉越难拉
            }

            return ret;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    });

    private final Scroller      mScroller               = new Scroller(getContext());

    // 头部背景资源
    private Drawable            mDrawableHeaderBackgroud;

    /**
     * Only the attribute constructor reads the header background, so this one starts without one.
     */
    public BounceMookHeadLinearLayout(Context context) {
        super(context);
    }

    public BounceMookHeadLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BounceLinearLayout);
            mDrawableHeaderBackgroud = a.getDrawable(R.styleable.BounceLinearLayout_headerBacground);

            a.recycle();
        }
    }

    public void setDrawableHeaderBackgroud(Drawable drawableHeaderBackgroud) {
        mDrawableHeaderBackgroud = drawableHeaderBackgroud;
    }

    public void setDrawableHeaderBackgroud(int drawableResId) {
        mDrawableHeaderBackgroud = getContext().getResources().getDrawable(drawableResId);
    }

    public void setOnBounceLinearLayoutListener(OnBounceLinearLayoutListener l) {
        mOnBounceLinearLayoutListener = l;
    }

    @Override
    public void offsetTopAndBottom(int offset) {
        super.offsetTopAndBottom(offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        // Only an exact height is passed to the scroll child, so that child can fill the whole
        // layout once the header is scrolled away.
        if (modeHeight == MeasureSpec.EXACTLY) {
            setScrollViewHieght(height);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressWarnings({ "unused" })
    private void setScrollViewHieght(int height) {
        // With fewer than two children nothing is resized, and mScrollViewIndex keeps its earlier
        // value.
        if (getChildCount() < 2) {
            return;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only the first ScrollWebViewGroup is sized and indexed; the new height takes effect
            // in the super.onMeasure that runs next.
            if (child instanceof ScrollWebViewGroup) {
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) child.getLayoutParams();
                llp.height = height;
                mScrollViewIndex = i;
                break;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!mIsTouched) {
                mIsTouched = true;
            }

            // Stopping a running animation lets the finger take over from the current position.
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }

            float x = ev.getX();
            float y = ev.getY();
            // Child hit rects are in content coordinates, so the touch point is shifted by the
            // scroll offsets before hit testing.
            x += getScrollX();
            y += getScrollY();

            final Rect frame = new Rect();
            final int count = getChildCount();
            mLastYPosition = ev.getY();
            mDownYPosition = ev.getY();
            // Scans from the last child, which is drawn on top, so overlapping children resolve to
            // the topmost one.
            for (int i = count - 1; i >= 0; i--) {
                final View child = getChildAt(i);

                child.getHitRect(frame);

                if (frame.contains((int) x, (int) y)) {
                    mMotionTarget = child;
                    break;
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            mLastYPosition = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) { // Action_UP
            final boolean intercept = mInterceptTouchEvent;
            if (intercept) {
                float dis = mLastYPosition - mDownYPosition;
                // dis < 0 means the finger ended above where it started; an unmoved or upward
                // release bounces back without notifying the listener.
                if (!mMoved || dis < 0) { // 如果没有按住高度，则回滚会原来位置（ScrollView一点点距离）
                    bounceToTop(-1, false, false);
                } else {
                    // 当显示了一个节点下面一截的宽度，如果松开，则已这个节点为最高位置。
                    if (mMotionTarget instanceof ScrollWebViewGroup) {
                        // left is how far the web group's top still is below the scroll position.
                        // Example: the child above is 400px tall at top 0, the web group top is
                        // 400, scrollY is 100. Then left is 300 and total is 100, so the animation
                        // scrolls by -100 to 0 and fully shows the child above.
                        int targetY = mMotionTarget.getTop();

                        int scrollY = getScrollY();
                        int left = targetY - scrollY; //剩下部分还需要滚动的高度


                        View top = getAboveChild();

                        if (left > 0 && top != null) {
                            int topHeight = top.getHeight();

                            int bottom = top.getBottom(); //返回子视图中底层底部的距离

                            // Only acts while part of the child above is still visible; if left is
                            // not positive or there is no child above, nothing is animated.
                            if (bottom - scrollY > 0) {
                                int total =  topHeight - left;

                                if (total > 0) {
                                    startScroll(ANIMATION_SCREEN_SET_DURATION_MILLIS, total);
                                } else {
                                    // total <= 0 means the scroll is already at or above the child
                                    // above's top, so bounceToTop settles it and may notify.
                                    bounceToTop(-1, false, true);
                                }
                            }
                        }
                    } else {
                        bounceToTop(-1, false, true);
                    }
                }
            }

            mIsTouched = false;
        }

        // A true return from onScroll starts interception. The super dispatch then goes through
        // onInterceptTouchEvent, which returns the flag.
        if (mGestureDetector.onTouchEvent(ev) && !mInterceptTouchEvent) {
            interceptChildTouch();
        }
        boolean ret = super.dispatchTouchEvent(ev);

        // Cleared after the super dispatch, so the UP or CANCEL itself still takes the intercepted
        // path.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mInterceptTouchEvent = false;
        }

        return ret;
    }

    private void interceptChildTouch() {
        mInterceptTouchEvent = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mInterceptTouchEvent;
    }

    /**
     * scroll the view with a distance
     *
     * @param scrollY The amount of pixels to scroll by vertically
     */
    private void scroll(int scrollY) {
        // scroll clamps each step to the limits: with max 200, current 190 and a request of 30, it
        // scrolls 10.
        if ((getChildCount() == 0) || (scrollY == 0)) {
            // Nothing to do.
            return;
        }

        int scrollYSoFar = getScrollY();

        // Already at the limit in the requested direction, so it returns without invalidating.
        if ((scrollY > 0 && scrollYSoFar == mMaxPositiveScrollY) || (scrollY < 0 && scrollYSoFar == mMaxNegativeScrollY)) {
            return;
        }

        if (scrollY > 0) {
            if ((scrollYSoFar + scrollY) > mMaxPositiveScrollY) {
                scrollY = mMaxPositiveScrollY - scrollYSoFar;
            }
        } else {
            if ((scrollYSoFar + scrollY) < mMaxNegativeScrollY) {
                scrollY = mMaxNegativeScrollY - scrollYSoFar;
            }
        }

        scrollBy(0, scrollY);
        invalidate();
    }

    /**
     * Overloads View.scrollTo(int, int) with clamping, so Scroller frames never leave the allowed
     * range.
     */
    private void scrollTo(int y) {
        if (y > mMaxPositiveScrollY) {
            y = mMaxPositiveScrollY;
        }

        if (y < mMaxNegativeScrollY) {
            y = mMaxNegativeScrollY;
        }

        scrollTo(0, y);
        invalidate();
    }

    /**
     * steps is the current scrollY minus the target. With one child the target is 0. When hiding
     * the header, or when scrollY is above 0, the target is mMaxPositiveScrollY; otherwise it is
     * 0. Example: max 300, scrollY 120, not hiding: steps is -180, and the Scroller moves by +180
     * to 300.
     */
    private void bounceToTop(int duration, boolean hideHeaderView, boolean external) {
        if (getChildCount() == 0) {
            return;
        }

        int steps;
        if (getChildCount() == 1) {
            steps = getScrollY();
        } else {
            if (hideHeaderView) {
                // scroll to (0, max)
                steps = -(mMaxPositiveScrollY - getScrollY());
            } else {
                if (getScrollY() > 0) {
                    // 1st screen is shown, but not completely
                    steps = -(mMaxPositiveScrollY - getScrollY());
                } else {
                    steps = getScrollY();
                }
            }
        }

        if (steps != 0) {
            if (duration < 0) {
                // Duration is proportional to the distance over the over-pull range, with a floor
                // of 300ms. Example: height 900 gives a range of 300; steps of 150 give 250ms,
                // raised to 300.
                duration = (int) ((float) Math.abs(steps) / Math.abs(mMaxNegativeScrollY) * ANIMATION_SCREEN_SET_DURATION_MILLIS);
                if (duration < 300) {
                    duration = 300;
                }
                mScroller.startScroll(0, getScrollY(), 0, -steps, duration);
            } else {
                mScroller.startScroll(0, getScrollY(), 0, -steps, duration);
            }

            if (mOnBounceLinearLayoutListener != null && mIsTouched) {
                // The listener fires only for a release-triggered bounce (external) that covers at
                // least half the over-pull range.
                if (external && Math.abs(steps) >= Math.abs(mMaxNegativeScrollY) / 2) {
                    mOnBounceLinearLayoutListener.onBounceToTop(steps, hideHeaderView);
                }
            }

            invalidate();
        }
    }

    /**
     * 从CLOSE滚动webviewgroup到open状态
     *
     * @param duration
     * @param steps
     */
    private void startScroll(int duration, int steps) {

        // The target is not clamped here; computeScroll clamps each frame.
        if (duration < 0) {
            duration = (int) ((float) Math.abs(steps) / Math.abs(mMaxNegativeScrollY) * ANIMATION_SCREEN_SET_DURATION_MILLIS);
            if (duration < 300) {
                duration = 300;
            }
            mScroller.startScroll(0, getScrollY(), 0, -steps, duration);
        } else {
            mScroller.startScroll(0, getScrollY(), 0, -steps, duration);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's Y through the clamped scrollTo and posts another
        // invalidate until the Scroller finishes.
        if (mScroller != null && mScroller.computeScrollOffset()) {
            int newPosY = mScroller.getCurrY();
            scrollTo(newPosY);
            postInvalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background is drawn before the children, so it sits behind them. Its visible height
        // runs to the top of the child above the scroll child (or the scroll child itself), plus
        // any downward over-pull.
        if (mDrawableHeaderBackgroud != null && getChildCount() > 0) {

            int top = getChildAt(mScrollViewIndex).getTop(); // webview top,如webview滑上去，top值越小
            View aboveView;
            if ((aboveView = getAboveChild()) != null) {
                top = aboveView.getTop();
            }

            if (getScrollY() < 0) {
                top += -getScrollY();
            }

            int height = getPaddingTop() + top;

            // Drawn only when that top is below the padding, meaning some header area is visible.
            if (height > getPaddingTop()) {
                int originWidth = mDrawableHeaderBackgroud.getIntrinsicWidth();
                int originHeight = mDrawableHeaderBackgroud.getIntrinsicHeight();

                canvas.save();

                if (mDrawableHeaderBackgroud instanceof BitmapDrawable) {
                    // A bitmap is scaled to full width with its aspect kept: 1080x540 on a
                    // 720px-wide view gives 360. detal then centers it on the visible header
                    // height, and the clip limits drawing to that area.
                    originHeight = getWidth() * originHeight / originWidth;
                    int detal = -(originHeight - height) / 2;

                    if (getScrollY() < 0) {
                        canvas.translate(0, getScrollY() + detal);
                    } else {
                        canvas.translate(0, detal);
                    }

                    Rect r = new Rect(0, -detal - getPaddingTop(), getWidth(), -detal - getPaddingTop() + top);
                    canvas.clipRect(r);
                } else if (mDrawableHeaderBackgroud instanceof NinePatchDrawable) {
                    int detal = 0;
                    // A nine-patch is stretched when the header is taller than the image;
                    // otherwise it is shifted up so its bottom meets the header's bottom.
                    if (height > originHeight) {
                        originHeight = height;
                    } else {
                        detal = height - originHeight;
                    }

                    if (getScrollY() < 0) {
                        canvas.translate(0, getScrollY() + detal);
                    } else {
                        canvas.translate(0, detal);
                    }
                }

                Rect r = mDrawableHeaderBackgroud.getBounds();
                // Bounds are reset only when the width or target height changes.
                if (r == null || r.width() != getWidth() || r.height() != originHeight) {
                    mDrawableHeaderBackgroud.setBounds(0, 0, getWidth(), originHeight);
                }

                mDrawableHeaderBackgroud.draw(canvas);

                canvas.restore();
            }
        }

        super.dispatchDraw(canvas);
    }

    public void resetViewPosition() {
        // Jumps at once through View.scrollTo, without animation or clamping.
        scrollTo(0, 0);
    }

    /**
     * 收起头部视图
     */
    public void hideHeadView() {
        // Animates the header out; with external false, the listener is not called.
        bounceToTop(-1, true, false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        super.onLayout(changed, l, t, r, b);

        // 根据在xml中加入的child数量来确定大小
        if (count > 2) {
            View v = getChildAt(0);

            if (v.getVisibility() == View.VISIBLE) {
                mMaxPositiveScrollY = v.getHeight();
            }
        }

        // 最多可以露出3分之一的ScrollView
        mMaxNegativeScrollY = -(getHeight() / 3);
    }

    // 获取ScrollWebViewGroup上方的子视图
    private View getAboveChild() {
        // Returns the child just before the scroll child, or null when the scroll child comes
        // first.
        if (mScrollViewIndex == 0) {
            return null;
        }
        return getChildAt(mScrollViewIndex - 1);
    }
}
