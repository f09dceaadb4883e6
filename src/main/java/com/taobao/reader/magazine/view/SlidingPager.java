/*
 * Vertical two-page pager: a center view whose content scrolls up to reveal a down view, with a
 * shade layer following it at a small offset. onInterceptTouchEvent claims vertical drags that
 * pass the touch slop and the registered filters, onTouchEvent moves the center view's scroll
 * offset with the finger and on release snaps it open or closed by fling velocity or by the
 * half-height mark, and computeScroll plays the Scroller animation that smoothScrollTo starts.
 * mIsDownStatus holds the open state of the current gesture and mOldIsDownStatus the last state
 * reported to the listener. setCenterView must run before any touch or scroll, since those paths
 * read mSlidingView directly.
 */
package com.taobao.reader.magazine.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.taobao.reader.R;

import java.util.ArrayList;

import unnamed.AndroidUtil;

public class SlidingPager extends RelativeLayout {

    /**
     * Fling threshold in pixels per 100 ms, because onTouchEvent computes velocity with a 100 ms
     * unit; 50 here equals 500 pixels per second.
     */
    private final static int VELOCITY = 50;

    private int screenWidth;

    private int screenHeight;

    /**
     * Vertical gap in pixels, 7 dp, between the center view's scroll offset and the shade's scroll
     * offset.
     */
    private int mShadeWeight;

    /**
     * Master switch read by canSlideDown, by the zero floor while dragging and by the release
     * logic in onTouchEvent.
     */
    private boolean mCanSlideDown = true; // false:时不允许上下滑动

    private boolean mIsBeingDragged = true; // 是否处于拖拽状态

    /**
     * Value written back into mCanSlideDown whenever hasClickRight is cleared on closing.
     */
    private boolean tCanSlideDown = false;

    private boolean hasClickLeft = false;

    /**
     * While true, onInterceptTouchEvent never intercepts, leaving every touch to the children.
     */
    private boolean hasClickRight = false;

    private float mInitialMotionY; // 首次初始化Y位置

    /**
     * Reference points for move deltas; in onInterceptTouchEvent mLastMotionY only advances once a
     * drag is claimed, so until then the delta is measured from the press position.
     */
    private float mLastMotionX; // 最后一次X位置

    private float mLastMotionY; // 最后一次Y位置

    private View mSlidingView;

    /**
     * View revealed as the center view's content scrolls up; its height bounds the open position.
     */
    private View mDownView;

    private Context mContext;

    /**
     * Minimum vertical travel in pixels before a move can count as a drag.
     */
    private int mTouchSlop;

    public final static int PAGE_CENTER = 0;

    public final static int PAGE_DOWN = 1;

    private Scroller mScroller;

    private VelocityTracker mVelocityTracker;

    private SlidingPageChangeListener mSlidingPageChangeListener;

    /**
     * Shade layer placed beneath the center view, scrolled in step with it and made visible once
     * an animation moves it.
     */
    private RelativeLayout mBgShade;

    /**
     * Band in pixels: the open offset stops this far short of the down view height, and a press
     * above it while open closes the pager.
     */
    private int mTopHeadHeight = 0;

    /**
     * Combined with OR in canSlideDown.
     */
    private ArrayList<CenterSlidFilter> mCenterSlidFilters = new ArrayList<SlidingPager.CenterSlidFilter>();

    /**
     * Combined with OR when the pager is open and the finger moves down, deciding whether that
     * drag is intercepted.
     */
    private ArrayList<BottomSlidFilter> mBottomSlidFilters = new ArrayList<SlidingPager.BottomSlidFilter>();

    /**
     * Receives PAGE_CENTER or PAGE_DOWN when the open state changes on release, or PAGE_CENTER on
     * a header press while open.
     */
    public interface SlidingPageChangeListener {
        void onSlidingPageChangeSelected(int pageIndex);
    }

    public interface CenterSlidFilter {
        boolean canCenterSlideDown();
    }

    public interface BottomSlidFilter {
        boolean canBottomSlidUp();
    }

    /**
     * Open state last reported to the listener; compared with mIsDownStatus after a release so the
     * listener fires only on a change.
     */
    private boolean mOldIsDownStatus = false;

    /**
     * Open state used while handling the current gesture; restored from mOldIsDownStatus on each
     * press that reaches onTouchEvent.
     */
    private boolean mIsDownStatus = false;

    public SlidingPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlidingPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * @param leftView 左边View
     * @param centerView 中间View
     * @param rightView 右边View
     */
    public void addViews(View leftView, View centerView, View rightView) {
        // The center view is set first, which also adds the shade behind it, then rightView
        // becomes the down view.
        setCenterView(centerView);
        setDownView(rightView);
    }

    private void init(Context context) {
        mContext = context;
        mBgShade = new RelativeLayout(context);
        mScroller = new Scroller(getContext());
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // The cast requires an Activity context; any other Context throws ClassCastException.
        // Screen size is read once here and sizes the shade.
        Activity activity = (Activity) context;
        Window window = activity.getWindow();
        WindowManager wm = window.getWindowManager();
        Display displayinfo = wm.getDefaultDisplay();
        screenWidth = displayinfo.getWidth();
        screenHeight = displayinfo.getHeight();

        LayoutParams centerPrams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        centerPrams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mBgShade.setLayoutParams(centerPrams);
        // Stays hidden until computeScroll first moves it.
        mBgShade.setVisibility(INVISIBLE);
        mShadeWeight = AndroidUtil.dipToPx(mContext, 7.0F);
    }

    /**
     * Fills the parent and aligns to the bottom; the kept reference lets getDownViewHeight size
     * the open position.
     */
    public void setDownView(View view) {
        LayoutParams rightPrams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        rightPrams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(view, rightPrams);
        mDownView = view;
    }

    public void setCenterView(View view) {
        RelativeLayout.LayoutParams centerPrams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        // The shade holds a full-screen view painted with shade_bg and is added before the center
        // view so it sits beneath it; bringToFront then raises the center view above the siblings
        // added so far.
        LayoutParams bgPrams = new LayoutParams(screenWidth, screenHeight);
        bgPrams.addRule(RelativeLayout.CENTER_IN_PARENT);
        View content = new View(mContext);
        content.setBackgroundDrawable(getResources().getDrawable(R.drawable.shade_bg));
        mBgShade.addView(content, bgPrams);
        addView(mBgShade, bgPrams);
        addView(view, centerPrams);
        mSlidingView = view; // center view
        mSlidingView.bringToFront();
    }

    @Override
    public void scrollTo(int x, int y) {
        // postInvalidate queues a redraw and can be called from any thread.
        super.scrollTo(x, y);
        // Redraw
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Runs on each draw while the Scroller started by smoothScrollTo is active, applying its
        // current position to the center view each frame.
        if (!mScroller.isFinished()) {
            if (mScroller.computeScrollOffset()) {
                int oldX = mSlidingView.getScrollX();
                int oldY = mSlidingView.getScrollY();
                int x = mScroller.getCurrX();
                int y = mScroller.getCurrY();
                // Skips the scroll work when the position has not changed since the last frame.
                if (oldX != x || oldY != y) {
                    if (mSlidingView != null) {
                        mSlidingView.scrollTo(x, y);

                            // The shade trails the center view by mShadeWeight; with mShadeWeight
                            // 14 px, y = 300 gives shade scroll 286 and y = -20 gives -6.
                            if (y < 0) {
                                if (mBgShade.getVisibility() != View.VISIBLE) {
                                    mBgShade.setVisibility(View.VISIBLE);
                                }
                                mBgShade.scrollTo(x, y+mShadeWeight);
                            } else {
                                if (mBgShade.getVisibility() != View.VISIBLE) {
                                    mBgShade.setVisibility(View.VISIBLE);
                                }
                                mBgShade.scrollTo(x, y - mShadeWeight);
                            }
                        }

                }
                // Keep on drawing until the animation has finished.
                invalidate();
            }
        }
    }

    /**
     * 是否允许上下滑动
     * 
     * @param canSlidDown the canSliding to set
     */
    public void setCanSliding(boolean canSlidDown) {
        // Takes effect on the next press, drag or release; it does not move the pager.
        this.mCanSlideDown = canSlidDown;
    }

    /**
     * 中間畫面是否可以向下滑動
     */
    private boolean canSlideDown() {
        // With no filters only the switch decides; with filters, the switch must be on and at
        // least one filter must allow it. Example: filters returning false and true give true when
        // mCanSlideDown is true.
        if ((mCenterSlidFilters != null) && (mCenterSlidFilters.size() > 0)) {
            boolean result = false; // 增加过滤器，条件之间为或
            final int size = mCenterSlidFilters.size();
            for (int index = 0; index < size; index++) {
                result |= mCenterSlidFilters.get(index).canCenterSlideDown();
            }
            return mCanSlideDown && result;
        }
        return mCanSlideDown;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A pending right click blocks interception until a close clears it.
        if(hasClickRight){
            return false;
        }else{
            /*
             * This method JUST determines whether we want to intercept the motion. If we return true,
             * onMotionEvent will be called and we do the actual scrolling there.
             */

            final int action = ev.getAction();

            final float x = ev.getX();
            final float y = ev.getY();
            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    /*
                     * Check whether the user has moved far enough from his original down touch.
                     */
                    final float deltaX = x - mLastMotionX;
                    // Positive deltaY means the finger moved down, the opposite sign from
                    // onTouchEvent.
                    final float deltaY = y - mLastMotionY;
                    final float xDiff = Math.abs(deltaX);
                    final float yDiff = Math.abs(y - mLastMotionY);
                    // Only a mainly vertical move beyond the slop can start a drag.
                    if (yDiff > mTouchSlop && yDiff > xDiff) {
                        // When open and pulling down, any bottom filter returning true claims the
                        // gesture so onTouchEvent can close the pager.
                        if (mIsDownStatus && deltaY > 0) {
                            boolean bag = false;
                            if (mBottomSlidFilters != null && mBottomSlidFilters.size() > 0) {
                                final int size = mBottomSlidFilters.size();
                                for (int index = 0; index < size; index++) {
                                    bag |= mBottomSlidFilters.get(index).canBottomSlidUp();
                                }
                            }

                            if (bag) {
                                mIsBeingDragged = true;
                                return mIsBeingDragged;
                            }
                        }

                        // When open, the gesture goes to the children; when closed, a drag is
                        // claimed if the content is already scrolled up or the finger moves up,
                        // while a downward pull at offset zero is left to the children.
                        if (canSlideDown()) {
                            // 自己下拉正在展示菜單，不需要傳遞解釋手勢到頭部
                            if (mIsDownStatus) {
                                return false;
                            }
                            float oldScrollY = mSlidingView.getScrollY();
                            if (oldScrollY > 0) { // 已经拉起标题栏了
                                mIsBeingDragged = true;
                                // Resetting the reference point makes onTouchEvent's first delta
                                // start from the intercept point rather than the press.
                                mLastMotionY = y;
                            } else {
                                if (deltaY < 0) {
                                    mIsBeingDragged = true;
                                    mLastMotionY = y;
                                }
                            }
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Ends any drag so the next gesture starts undecided.
                    mIsBeingDragged = false;
                    return false;


                case MotionEvent.ACTION_DOWN: {
                    mLastMotionX = x;
                    mLastMotionY = y;
                    // While open, a press above mTopHeadHeight is claimed at once so onTouchEvent
                    // receives it and closes the pager; any other press is not claimed and, if
                    // sliding is allowed, shows the down view ahead of a possible drag.
                    if (mIsDownStatus) {
                        if (y < mTopHeadHeight) {
                            mIsBeingDragged = true;
                        } else {
                            mIsBeingDragged = false;
                            if (canSlideDown()) {
                                mDownView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        mIsBeingDragged = false;
                        if (canSlideDown()) {
                            mDownView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
            }

            /*
             * The only time we want to intercept motion events is if we are in the drag mode.
             */
            return mIsBeingDragged;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker is obtained lazily and recycled at the end of each up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        final int action = ev.getAction();

        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Press in the header band while open: animate back to the center, report
                // PAGE_CENTER and return false so the rest of this gesture is not delivered here.
                if (mIsDownStatus && y < mTopHeadHeight) {
                    showContextView();
                    if (mSlidingPageChangeListener != null) {
                        mSlidingPageChangeListener.onSlidingPageChangeSelected(PAGE_CENTER);
                    }
                    return false;
                }
                // Discards any state change from an unfinished gesture and stops a running
                // animation so the drag continues from the current offset.
                mIsDownStatus = mOldIsDownStatus;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }

                mLastMotionX = x;
                mInitialMotionY = y;
                mLastMotionY = y;
                break;

            }
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    // Finger moving up gives a positive deltaY, which raises the offset and pushes
                    // the content up. Example: last y 500, y 480 gives deltaY 20, so offset 100
                    // becomes 120.
                    final float deltaY = mLastMotionY - y;
                    mLastMotionY = y;

                    float oldScrollX = mSlidingView.getScrollX();
                    float oldScrollY = mSlidingView.getScrollY();
                    float scrollY = oldScrollY + deltaY;

                    // With sliding on, the offset never goes below zero.
                    if (mCanSlideDown && scrollY < 0) {
                        scrollY = 0;
                    }
                    // Only upward moves from a positive offset are capped at the down view height.
                    if (deltaY > 0 && (int) oldScrollY > 0) {
                        float mPullDownMaxScrollHeight = getDownViewHeight();
                        if (scrollY < 0) {
                            scrollY = 0;
                        } else {
                            if (scrollY > mPullDownMaxScrollHeight) {
                                scrollY = mPullDownMaxScrollHeight;
                            }
                        }
                    }
                    if (mSlidingView != null) {
                        mSlidingView.scrollTo((int) oldScrollX, (int) scrollY);

                        // Same shade gap rule as computeScroll.
                        if (scrollY < 0) {
                            mBgShade.scrollTo(mSlidingView.getScrollX(), (int)scrollY+mShadeWeight);
                        } else {
                            mBgShade.scrollTo(mSlidingView.getScrollX(), (int)scrollY - mShadeWeight);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity in pixels per 100 ms to match VELOCITY; negative means an upward
                    // fling.
                    velocityTracker.computeCurrentVelocity(100);
                    float yVelocity = velocityTracker.getYVelocity();

                    final int scrollY = mSlidingView.getScrollY();
                    int dy = 0;
                    // With a negative offset or sliding off, dy stays 0 and the open state is
                    // unchanged.
                    if (scrollY >= 0 && mCanSlideDown) {
                        // Upward fling opens: target offset is down view height minus
                        // mTopHeadHeight. Example: height 800, header 100, offset 300 gives dy
                        // 400, ending at 700.
                        if (yVelocity < -VELOCITY) {
                            dy = getDownViewHeight() - mTopHeadHeight - scrollY;
                            mIsDownStatus = true;
                        } else {
                            // Downward fling closes to offset 0 and clears a pending right click,
                            // restoring mCanSlideDown from tCanSlideDown.
                            if (yVelocity > VELOCITY) {
                                dy = 0 - scrollY;
                                if (hasClickRight) {
                                    hasClickRight = false;
                                    setCanSliding(tCanSlideDown);
                                }
                                mIsDownStatus = false;
                            } else {
                                // Slow release snaps by position: with height 800, offset 401
                                // opens and offset 400 closes.
                                if (scrollY > getDownViewHeight() / 2) {
                                    dy = getDownViewHeight() - mTopHeadHeight - scrollY;
                                    mIsDownStatus = true;
                                } else {
                                    if (scrollY <= getDownViewHeight() / 2) {
                                        dy = 0 - scrollY;
                                        if (hasClickRight) {
                                            hasClickRight = false;
                                            setCanSliding(tCanSlideDown);
                                        }
                                        mIsDownStatus = false;
                                    }
                                }
                            }
                        }
                    }
                    // Called even when dy is 0.
                    smoothScrollTo(dy);
                    // Reports only a real change, then records the state as reported.
                    if ((mOldIsDownStatus != mIsDownStatus) && (mSlidingPageChangeListener != null)) {
                        if (mIsDownStatus) {
                            mSlidingPageChangeListener.onSlidingPageChangeSelected(PAGE_DOWN);
                        } else {
                            mSlidingPageChangeListener.onSlidingPageChangeSelected(PAGE_CENTER);
                        }
                    }
                    mOldIsDownStatus = mIsDownStatus;
                }
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }
        // Always consumes the event so later events of the gesture arrive here.
        return true;
    }

    /**
     * 设置页面切换监听器
     * 
     * @param listener 页面切换监听器
     */
    public void setSlidingPageChangeListener(SlidingPageChangeListener listener) {
        this.mSlidingPageChangeListener = listener;
    }

    /**
     * Defaults to 0; sets both the open offset margin and the header press band.
     */
    public void setTopHeadHeight(int height) {
        this.mTopHeadHeight = height;
    }

    private int getDownViewHeight() {
        // Zero before setDownView or before the down view is laid out, in which case opening
        // targets an offset of minus mTopHeadHeight.
        return mDownView == null ? 0 : mDownView.getHeight();
    }
    private int getDownViewWidth() {
        return mDownView == null ? 0 : mDownView.getWidth();
    }

    void smoothScrollTo(int dy) {
        // dy is relative to the current offset; computeScroll steps the 400 ms animation.
        final int duration = 400;
        final int oldScrollY = mSlidingView.getScrollY();
        final int dx = mSlidingView.getScrollX();

        mScroller.startScroll(dx, oldScrollY, dx, dy, duration);
        invalidate();
    }

    /**
     * Animates the center view back to offset 0 and marks it closed without notifying the
     * listener; onTouchEvent reports PAGE_CENTER itself after calling this.
     */
    public void showContextView() {
        final int oldScrollY = mSlidingView.getScrollY();
        final int deltaY = -1 * oldScrollY;

        // Skips the animation when already at 0, but still clears both state flags.
        if (oldScrollY != 0) {
            smoothScrollTo(deltaY);

            if (hasClickRight) {
                hasClickRight = false;
                setCanSliding(tCanSlideDown);
            }
        }
        mIsDownStatus = false;
        mOldIsDownStatus = false;
    }
    /**
     * 增加中間到下滑的攔截器
     */
    public void addCenterSlidFilter(CenterSlidFilter slidFilter) {
        // Filters are kept in the order added and never removed; adding one twice makes it
        // consulted twice.
        mCenterSlidFilters.add(slidFilter);
    }

    /**
     * 增加底部到中間的滑動攔截器
     */
    public void addBottomFilter(BottomSlidFilter slidFilter) {
        // Same rules as addCenterSlidFilter, for the check made while open.
        mBottomSlidFilters.add(slidFilter);
    }
}
