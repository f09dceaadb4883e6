/*
 * Turns a grid of items into a drag surface where a held item can be reordered, merged into
 * another item, deleted, or pulled out of the grid. A drag begins with startDrag, or with
 * startDragIn for a view handed over from elsewhere; onInterceptTouchEvent then routes every touch
 * to onTouchEvent, which moves the floating drag view, auto-scrolls near the screen edges and
 * posts delayed reorder, merge and drag-out messages to mHandler. mReorderingPositions maps
 * on-screen slots to original adapter positions while children are animated into new places, and
 * the outcome is reported to the DragSortListener on release instead of the grid editing adapter
 * data. The flags mIsDragging, mIsStopping, mIsMovingChildViews and mIsScrolling gate new drags
 * and moves, and MSG_DRAG_END resets them after a short delay.
 */
package com.taobao.reader.ui.bookshelf.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.TBGridView;

import unnamed.AndroidUtil;
import unnamed.DragInfo;
import unnamed.DragItem;

public class DragSortGridView extends TBGridView {

    private static final String TAG = "drag-sort-gridview";
    private static final boolean DEBUG_LOG = false;

    /**
     * {link {@link #setViewFlags(int, int)}
     */
    static final int ITEM_SORT_ENABLED = 0x00000001;
    /**
     * {link {@link #setViewFlags(int, int)}
     */
    static final int ITEM_DELETE_ENABLED = 0x00000002;
    /**
     * {link {@link #setViewFlags(int, int)}
     */
    static final int ITEM_DRAG_ENABLED = 0x00000004;
    /**
     * {link {@link #setViewFlags(int, int)}
     */
    static final int ITEM_MERGE_ENABLED = 0x00000008;

    /**
     * Milliseconds a child takes to slide into a neighbouring slot; MoveViewAnimationListener
     * clears mIsMovingChildViews when the slide ends, so this is also how long new moves are
     * ignored.
     */
    private static final int MOVE_VIEW_ANIM_DURATION = 200;
    /**
     * Used both as the delay before an edge auto-scroll starts and as the scroll's own duration;
     * MSG_SCROLL_END is posted after the same delay, so mIsScrolling covers the whole scroll. With
     * a finger held at an edge, each step waits 700 ms and then scrolls for 700 ms.
     */
    private static final int SCROLL_ANIM_DURATION = 700;
    /**
     * Time between release or cancel and MSG_DRAG_END; during it mIsStopping consumes all touches
     * and blocks new drags, which leaves room for the 200 ms fly-home animation to finish.
     */
    private static final int STOP_DRAG_DELAY = 300;

    private DragView mDragView;
    /**
     * Recorded by onInterceptTouchEvent on ACTION_DOWN and used by startDrag as the drag view's
     * first position, so startDrag expects a down event to have passed through this grid.
     */
    private int mMotionDownX, mMotionDownY;

    // the position where the drag started, reported to the onReorder listener
    private int mStartPosition;
    /**
     * Reordering slot where the dragged item currently sits; it starts at the start position, is
     * updated by MSG_REORDER_VIEWS and by edge re-entry, and on release becomes the new position
     * passed to onReorder.
     */
    private int mLastDraggingPosition;
    private WindowManager mWindowManager;
    /**
     * Replaced in startDrag by the display height, so each auto-scroll step moves the grid by one
     * screen.
     */
    private int mSmoothScrollDistance = DEFAULT_SMOOTH_SCROLL_DISTANCE;

    /**
     * When true, a drag view held wholly above the grid's top posts MSG_DRAG_OUT, which hands the
     * view to the listener after 500 ms.
     */
    private boolean mCanPullOut = false;

    // handler messages
    private static final int MSG_MOVE_UP = 1;
    private static final int MSG_MOVE_DOWN = 2;
    private static final int MSG_STOP_DRAGGING = 3;
    private static final int MSG_SCROLL_END = 4;
    private static final int MSG_DRAG_END = 5;
    private static final int MSG_REORDER_VIEWS = 6;
    private static final int MSG_DRAG_OUT = 7;
    private static final int MSG_TRIGGER_ACTION_HIT = 8;
    private static final int MSG_START_DRAG_IN = 9;

    private boolean mIsDragging = false;
    /**
     * Bit set of the ITEM_*_ENABLED values; only setViewFlags writes it.
     */
    private int mViewFlags;

    private static final int DEFAULT_SMOOTH_SCROLL_DISTANCE = 200;
    /**
     * Raw screen Y limits of the auto-scroll bands, fixed at construction from the screen height;
     * for a 1920 px screen and a 100 px band, moves above 100 scroll up and moves below 1820
     * scroll down.
     */
    private final int mStartScroolUpY;
    private final int mStartScroolDownY;

    // the current drag status
    private int mDragStatus = DRAG_STATUS_DEFAULT;
    /**
     * INSERT is set by startDragIn; the two scroll statuses record that the grid moved under the
     * finger, so the next move inside the body must rebuild the slot mapping before normal
     * reordering resumes.
     */
    private static final int DRAG_STATUS_DEFAULT = 1;
    private static final int DRAG_STATUS_SCROLL_UP = 2;
    private static final int DRAG_STATUS_SCROLL_DOWN = 3;
    private static final int DRAG_STATUS_INSERT = 4;

    /**
     * Loaded once on first use and applied to the item at the drag origin so the original cell
     * fades while its copy floats.
     */
    private Animation mFadeOutAnimation;
    private DragSortListener mDragSortListener;

    // indicate whether the whole grid in scrolling
    private boolean mIsScrolling = false;

    // indicate whether the child views of grid are in auto moving
    private boolean mIsMovingChildViews = false;

    // start dragging is invalid, in cancel or after hit delete
    private boolean mIsStopping = false;

    // the drag view has been handed to the listener by a drag-out
    private boolean mDraggedOut = false;

    /**
     * Set from outside while the drag view is over a delete target; on release it turns the drop
     * into a delete, and while it is set merge activation is skipped and the drag view status is
     * not reset to Normal.
     */
    private boolean mDeleteViewHit = false;

    /**
     * Bounds of the slot last used as a move target; getView lays placeholder views at this
     * rectangle when a slot has no child on screen.
     */
    private Rect mLastRect = new Rect();

    /**
     * Item highlighted as merge target by MSG_TRIGGER_ACTION_HIT, and the reordering slot of the
     * current merge candidate (-1 for none); release merges only when the item is set, still
     * ACTIVED and the index is not -1.
     */
    private DragItem mCurrentHitItem;
    private int mCurrentHitItemIndex;

    /**
     * Shared delay for merge activation and for reordering, so the pointer must rest over a slot
     * this long before the grid reacts.
     */
    private static final int MSG_TRIGGER_ACTION_DELAY = 300;

    private long mLastDragTime = 0;

    public DragSortGridView(Context context) {
        this(context, null);
    }

    public DragSortGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setCanPullOut(boolean canPullOut) {
        this.mCanPullOut = canPullOut;
    }

    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public DragSortGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // auto scroll starts when dragging into the top or bottom band of the screen
        DisplayMetrics dm = getContext().getResources()
                .getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        mStartScroolUpY = (int) getResources().getDimension(R.dimen.drag_place_height);
        // The lower band mirrors the upper one, measured up from the bottom of the screen.
        mStartScroolDownY = screenHeight - mStartScroolUpY;

        // Each of the four bits is both set and masked, so a new grid starts with drag, delete,
        // merge and sort enabled.
        int flags = 0;
        int mask = 0;

        flags |= ITEM_DRAG_ENABLED;
        mask |= ITEM_DRAG_ENABLED;
        flags |= ITEM_DELETE_ENABLED;
        mask |= ITEM_DELETE_ENABLED;
        flags |= ITEM_MERGE_ENABLED;
        mask |= ITEM_MERGE_ENABLED;
        flags |= ITEM_SORT_ENABLED;
        mask |= ITEM_SORT_ENABLED;

        setViewFlags(flags, mask);
    }

    /**
     * Plain setter; updateDeleteViewHit also updates the drag view and merge highlight and ignores
     * calls when no drag view exists.
     */
    public void setDeleteViewHit(boolean deleteViewHit) {
        mDeleteViewHit = deleteViewHit;
    }

    public void setOnReorderingListener(DragSortListener onReorderingListener) {
        this.mDragSortListener = onReorderingListener;
    }

    /**
     * Animates children so the dragged item takes toPos's place: moving from slot 5 to 2 slides
     * slots 2, 3 and 4 to 3, 4 and 5, while moving from 2 to 5 slides 5, 4 and 3 to 4, 3 and 2.
     * The dragged view is laid straight into toPos's old rectangle, which is also kept in
     * mLastRect. It must run before mReorderingPositions.reorder, because getView resolves slots
     * through the mapping as it stands.
     */
    protected void reorderViews(int fromPos, int toPos) {
        if (fromPos != toPos) {
            View v1 = getView(fromPos);
            View v2 = getView(toPos);
            Rect rect = new Rect();
            if (toPos < fromPos) {
                getLayout(v2, rect);
                for (int i = toPos; i < fromPos; i++) {
                    moveView(i, i + 1);
                }
                mLastRect = rect;
                v1.layout(rect.left, rect.top, rect.right, rect.bottom);
            } else {
                getLayout(v2, rect);
                for (int i = toPos; i > fromPos; i--) {
                    moveView(i, i - 1);
                }
                mLastRect = rect;
                v1.layout(rect.left, rect.top, rect.right, rect.bottom);
            }
        }

    }

    /**
     * A slot is valid only while a drag holds a mapping and the slot lies within the adapter count
     * taken when that mapping was built.
     */
    private boolean checkPos(int pos) {
        if (mReorderingPositions == null || pos >= mReorderingPositions.data.length
                || pos < 0) {
            return false;
        }
        return true;
    }

    /**
     * Slides the view in one slot to the position of the view in another using a translation with
     * fill-after, so it stays there visually until the listener performs the real layout.
     * Out-of-range slots are skipped silently.
     */
    private void moveView(int fromPos, int toPos) {
        if (checkPos(fromPos) && checkPos(toPos)) {
            View v1 = getView(fromPos);
            View v2 = getView(toPos);
            Rect rect1 = new Rect();
            getLayout(v1, rect1);
            Rect rect2 = new Rect();
            getLayout(v2, rect2);
            // Deltas are the offset between the two cells; a cell at left 0 moving to a cell at
            // left 200 translates 0 to 200 on X.
            Animation anim = new TranslateAnimation(0, rect2.left - rect1.left,
                    0, rect2.top - rect1.top);
            anim.setDuration(MOVE_VIEW_ANIM_DURATION);
            anim.setFillEnabled(true);
            anim.setFillAfter(true);
            MoveViewAnimationListener listener = new MoveViewAnimationListener(
                    v1, v2.getLeft(), v2.getTop());
            anim.setAnimationListener(listener);
            v1.startAnimation(anim);
        }

    }

    /**
     * Reverse slide: the view starts drawn at rect1 and animates back to its current layout. It
     * has no listener, so mIsMovingChildViews is left untouched; release and cancel use it to fly
     * the item home from the drag view's rectangle.
     */
    private void moveView(View v, Rect rect1) {
        if (v == null || rect1 == null)
            return;
        Rect rect2 = new Rect();
        getLayout(v, rect2);
        Animation anim = new TranslateAnimation((rect1.left - rect2.left), 0,
                (rect1.top - rect2.top), 0);
        anim.setDuration(MOVE_VIEW_ANIM_DURATION);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);

        v.startAnimation(anim);
    }

    /**
     * Copies the view's bounds relative to the grid into the caller's rectangle.
     */
    private void getLayout(View view, Rect rect) {
        rect.set(view.getLeft(), view.getTop(), view.getRight(),
                view.getBottom());
    }

    /**
     * Resolves a slot through the mapping to an original position, then to a child index; with
     * first visible 8 and slot 10 mapped to 11, it returns getChildAt(3). It reads
     * mReorderingPositions without a null check, so it needs an active drag.
     */
    private View getView(int reorderingPos) {
        int firstVisiblePos = getFirstVisiblePosition();
        int orgPos = mReorderingPositions.get(reorderingPos);
        View v = getChildAt(orgPos - firstVisiblePos);
        // For an off-screen item a fresh view placed at mLastRect is returned; it is not added to
        // the grid, so callers never get null and moving it changes nothing on screen.
        if (v == null) {
            // the child is not on screen, use a placeholder at the last known layout
            v = new View(getContext());
            v.layout(mLastRect.left, mLastRect.top, mLastRect.right, mLastRect.bottom);
        }
        return v;
    }

    /**
     * Commits a finished slide by laying the target out at the new left and top with its own size,
     * then clearing the animation so the fill-after translation is not added on top of the new
     * layout. Every listener clears mIsMovingChildViews, and all slides share one duration.
     */
    class MoveViewAnimationListener implements
            Animation.AnimationListener {

        private final int newX;
        private final int newY;
        private final View target;

        public MoveViewAnimationListener(View target, int newX, int newY) {
            this.target = target;
            this.newX = newX;
            this.newY = newY;
        }

        public void onAnimationEnd(Animation animation) {
            target.layout(newX, newY, newX + target.getWidth(), newY
                    + target.getHeight());
            target.clearAnimation();
            mIsMovingChildViews = false;
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Receives drag outcomes in adapter terms; the grid itself only animates children and never
     * edits the adapter.
     */
    public interface DragSortListener {

        /**
         * called when the smooth scroll animation finished
         */
        void onSmoothScrollFinish();

        /**
         * swap order.
         * 
         * @param fromPosition
         * @param toPosition
         */
        void onReorder(int fromPosition, int toPosition);

        /**
         * merge.
         * 
         * @param position
         *            which was merged
         */
        void onItemMerge(int position, int intop);

        /**
         * delete.
         * 
         * @param position
         *            which was deleted
         */
        boolean onDelete(int position);

        /**
         * Called from MSG_DRAG_OUT with the floating drag view and the start position; afterwards
         * a cancel no longer removes or animates that view.
         */
        void onDragOut(View dragView, int position);

        /**
         * Receives raw screen coordinates on each move that is not suppressed by child animation
         * or scrolling; it is called without a null check, so a listener must be set before
         * dragging.
         */
        void onDragging(int x, int y);

        /**
         * Called after every release and every cancel while a listener is set.
         */
        void onStopReorder();
    }

    /**
     * Drops the mapping, which makes checkPos fail for every slot, and lets ancestors intercept
     * touches again; reached through MSG_DRAG_END, MSG_STOP_DRAGGING or onPause.
     */
    private void stopDragging() {
        if (mReorderingPositions != null)
            mReorderingPositions = null;

        mIsDragging = false;
        setDrawingCacheEnabled(false);
        super.requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Null outside a drag; entry i holds the original adapter position shown in slot i.
     */
    private IntegerArray mReorderingPositions;

    /**
     * Begins a drag of mainView, which must be a DragItem, at the adapter position startPosition.
     * It needs an adapter and a prior down event, builds an identity mapping, fades the origin
     * cell, shows a DragView at the down point and stops ancestors from intercepting the gesture.
     */
    public void startDrag(View mainView, int startPosition) {
        // bypass when dragging is disabled or another drag or animation is in progress
        boolean canDrag = true;
        if (!isDrageEnabled()) {
            canDrag = false;
        }
        if (mainView == null)
            canDrag = false;
        if (mIsDragging) {
            canDrag = false;
        }
        if (mIsStopping) {
            canDrag = false;
        }
        if (mIsMovingChildViews) {
            canDrag = false;
        }
        if (mIsScrolling) {
            canDrag = false;
        }
        if (!canDrag)
            return;
        mReorderingPositions = new IntegerArray(getAdapter().getCount());
        mLastDraggingPosition = startPosition;
        mStartPosition = startPosition;
        if (mFadeOutAnimation == null) {
            mFadeOutAnimation = AnimationUtils.loadAnimation(
                    getContext(), R.anim.fade_out);
        }
        getView(mLastDraggingPosition).startAnimation(mFadeOutAnimation);
        mIsDragging = true;
        mDraggedOut = false;

        mDragView = new DragView(getContext(), this, (DragItem) mainView,
                mMotionDownX, mMotionDownY);
        mDragView.setDragTarget(new DragInfo(mainView, startPosition,
                ((DragItem) mainView).allowMerge()));

        mDragView.show(null, mMotionDownX, mMotionDownY);

        // auto scroll by a full screen height
        mWindowManager = (WindowManager) getContext().getSystemService("window");
        // Each auto-scroll step is sized to the display height.
        mSmoothScrollDistance = mWindowManager.getDefaultDisplay()
                .getHeight();

        // reset the scroll status
        mDragStatus = DRAG_STATUS_DEFAULT;

        // keep the parent from intercepting the drag
        getParent().requestDisallowInterceptTouchEvent(true);
        setChildrenDrawingCacheEnabled(true);
    }

    /**
     * Takes over a DragView from another source and treats it as an item at position 0 that may
     * merge. Only DragView instances are accepted, and the drag state is set 100 ms later by
     * MSG_START_DRAG_IN, so touches during that gap still get normal grid handling.
     */
    public void startDragIn(View v) {

        if (v instanceof DragView && !mIsDragging && !mIsStopping && !mIsMovingChildViews
                && !mIsScrolling) {
            if (mFadeOutAnimation == null) {
                mFadeOutAnimation = AnimationUtils.loadAnimation(
                        getContext(), R.anim.fade_out);
            }

            mDragView = (DragView) v;
            mDragView.setSourceView(this);
            mDragView.setDragTarget(new DragInfo(v, 0, true));
            mHandler.sendEmptyMessageDelayed(MSG_START_DRAG_IN, 100);
            setChildrenDrawingCacheEnabled(true);
        }
    }

    /**
     * Places the incoming item at slot 0 with INSERT status, so the first move over a cell either
     * fades slot 0 if it is visible or shifts visible cells to open a gap under the finger.
     */
    private void startDragIn() {

        mIsMovingChildViews = false;
        mReorderingPositions = new IntegerArray(getAdapter().getCount());
        mLastDraggingPosition = 0;
        mStartPosition = 0;
        mIsDragging = true;
        // reset the scroll status
        mDragStatus = DRAG_STATUS_INSERT;

        // keep the parent from intercepting the drag
        getParent().requestDisallowInterceptTouchEvent(true);

    }

    /**
     * Records the motion down position and intercepts all touch events while
     * dragging.
     * 
     * @param ev
     * @return whether the event is intercepted
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Down positions are recorded even when the event is not intercepted, so a later startDrag
        // knows where the finger started.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_DOWN: {
            // recored the motion down position
            mMotionDownX = (int) ev.getX();
            mMotionDownY = (int) ev.getY();
            break;
        }

        default:
            break;
        }

        // While dragging every event is taken from the children and handled by onTouchEvent.
        if (mIsDragging) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Compares the start position in adapter terms, not slots, with the visible range.
     */
    private boolean inStartDragScreen() {
        return this.getFirstVisiblePosition() <= mStartPosition
                && mStartPosition <= this.getLastVisiblePosition();
    }

    private void notifyDragging(int x, int y) {
        mDragSortListener.onDragging(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Without a drag, events carrying the ALT meta state are consumed and not passed on.
        if (!mIsDragging && ev.getMetaState() == KeyEvent.META_ALT_ON) {
            return true;
        }

        if (!mIsDragging) {
            return super.onTouchEvent(ev);
        }

        // During the stop delay every touch is consumed.
        if (mIsStopping) {
            return true;
        }

        int x = Math.round(ev.getX());
        int y = Math.round(ev.getY());

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        // A new down while dragging clears mIsDragging and goes to the grid's normal handling.
        case MotionEvent.ACTION_DOWN: {
            mIsDragging = false;
            return super.onTouchEvent(ev);
        }
        case MotionEvent.ACTION_MOVE: {
            // While children are still sliding, moves are dropped entirely, including the drag
            // view's own movement.
            if (mIsMovingChildViews) {
                return true;
            }

            if (mDragView != null) {
                mDragView.move(x, y);

                // During auto-scroll the drag view follows the finger but no slot logic or
                // listener call runs.
                if (mIsScrolling) {
                    return true;
                }

                notifyDragging((int) ev.getRawX(), (int) ev.getRawY());

                if (!isSortEnabled() && !isMergeEnabled()) {
                    return true;
                }

                // The drag view must be wholly above the grid's top. The message is posted once,
                // and moving back down within 500 ms does not withdraw it; only release or cancel
                // does.
                if (mCanPullOut) {// if can pull out
                    Rect rect = mDragView.getRectOnScreen();
                    Rect viewRect = AndroidUtil.getViewRect(this);
                    
                    if(rect.bottom < viewRect.top) {
                        if(!mHandler.hasMessages(MSG_DRAG_OUT)) {
                            mHandler.sendEmptyMessageDelayed(MSG_DRAG_OUT, 500);
                        }
                    }
                }

                // if we scroll up to the top
                if (ev.getRawY() < mStartScroolUpY
                        && getFirstVisiblePosition() != 0) {
                    if (!mHandler.hasMessages(MSG_MOVE_UP)) {
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(MSG_MOVE_UP),
                                SCROLL_ANIM_DURATION);
                    }
                    mDragStatus = DRAG_STATUS_SCROLL_UP;
                } else
                // if we scroll down to the bottom
                if (ev.getRawY() > mStartScroolDownY
                        && getAdapter() != null
                        && getLastVisiblePosition() != getAdapter()
                                .getCount() - 1) {
                    if (!mHandler.hasMessages(MSG_MOVE_DOWN)) {
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(MSG_MOVE_DOWN),
                                SCROLL_ANIM_DURATION);
                    }
                    mDragStatus = DRAG_STATUS_SCROLL_DOWN;
                } else {
                    // Pointer is back in the body, so pending edge scrolls are withdrawn.
                    mHandler.removeMessages(MSG_MOVE_DOWN);
                    mHandler.removeMessages(MSG_MOVE_UP);

                    // pointToPosition gives the original adapter position of the child whose
                    // current frame holds the point, or -1.
                    int dragPos = pointToPosition(x, y);

                    // dragged in from outside
                    if (mDragStatus == DRAG_STATUS_INSERT && dragPos != -1) {
                        if (inStartDragScreen()) {
                            getView(mStartPosition)
                                    .startAnimation(mFadeOutAnimation);
                            mLastDraggingPosition = mStartPosition;
                            mDragStatus = DRAG_STATUS_DEFAULT;
                            break;
                        } else {
                            // reset the array
                            mReorderingPositions = new IntegerArray(getAdapter()
                                    .getCount());
                            mLastDraggingPosition = dragPos;
                            getChildAt(0).setVisibility(View.INVISIBLE);
                            getLayout(
                                    getChildAt(dragPos - getFirstVisiblePosition()),
                                    mLastRect);
                            for (int i = dragPos; i > getFirstVisiblePosition(); i--) {
                                moveView(i, i - 1);
                            }
                            mReorderingPositions.reorder(mStartPosition,
                                    dragPos);
                            mIsMovingChildViews = true;
                            mDragStatus = DRAG_STATUS_DEFAULT;
                            break;
                        }
                    } else
                    // scroll up
                    if (mDragStatus == DRAG_STATUS_SCROLL_UP && dragPos != -1) {
                        // reset the array
                        mReorderingPositions = new IntegerArray(getAdapter()
                                .getCount());
                        if (inStartDragScreen()) {
                            getView(mStartPosition)
                                    .startAnimation(mFadeOutAnimation);
                            mLastDraggingPosition = mStartPosition;
                            mDragStatus = DRAG_STATUS_DEFAULT;
                            break;
                        }
                        mLastDraggingPosition = dragPos;
                        getChildAt(getChildCount() - 1).setVisibility(
                                View.INVISIBLE);
                        // The gap's rectangle goes into mLastRect so that a placeholder for an
                        // off-screen dragged item sits in the gap.
                        getLayout(
                                getChildAt(dragPos - getFirstVisiblePosition()),
                                mLastRect);
                        for (int i = dragPos; i < getLastVisiblePosition(); i++) {
                            moveView(i, i + 1);
                        }
                        mReorderingPositions.reorder(mStartPosition, dragPos);

                        mIsMovingChildViews = true;
                        mDragStatus = DRAG_STATUS_DEFAULT;
                        break;
                    } else
                    // scroll down
                    if (mDragStatus == DRAG_STATUS_SCROLL_DOWN && dragPos != -1) {
                        // reset the array
                        mReorderingPositions = new IntegerArray(getAdapter()
                                .getCount());
                        if (inStartDragScreen()) {
                            getView(mStartPosition)
                                    .startAnimation(mFadeOutAnimation);
                            mLastDraggingPosition = mStartPosition;
                            mDragStatus = DRAG_STATUS_DEFAULT;
                            break;
                        }
                        mLastDraggingPosition = dragPos;
                        getLayout(
                                getChildAt(dragPos - getFirstVisiblePosition()),
                                mLastRect);
                        getChildAt(0).setVisibility(View.INVISIBLE);

                        for (int i = dragPos; i > getFirstVisiblePosition(); i--) {
                            moveView(i, i - 1);
                        }

                        mReorderingPositions.reorder(mStartPosition, dragPos);

                        mIsMovingChildViews = true;
                        mDragStatus = DRAG_STATUS_DEFAULT;
                        break;
                    }

                    {

                        // getValueIndex turns the hovered original position into the slot
                        // currently showing it; with mapping [0,1,3,4,5,2], hovering item 2 yields
                        // slot 5.
                        int newPosition = (dragPos == -1) ? -1 : mReorderingPositions
                                .getValueIndex(dragPos);

                        // Acts only when a cell is hovered and it is not the dragged item's own
                        // slot.
                        if (-1 != newPosition
                                && mLastDraggingPosition != newPosition) {

                            // Requires grid children to be DragItemView.
                            DragItemView draggedItem = (DragItemView) getView(newPosition);

                            // for merge

                            if (mDragView.getDragTarget().isAllowMerge()
                                    && hitDragItem(newPosition, x, y)) {

                                // 非拖拽状态且支持merge
                                if (draggedItem.getItemStatus() != DragItem.ItemStatus.DRAGED
                                        && draggedItem.acceptMerge()) {
                                    // A pending reorder is withdrawn and activation is posted
                                    // once, and break keeps a reorder from being scheduled for the
                                    // same move.
                                    mHandler.removeMessages(MSG_REORDER_VIEWS);

                                    mCurrentHitItemIndex = newPosition;

                                    if (!mHandler.hasMessages(MSG_TRIGGER_ACTION_HIT)) {

                                        Message msg = Message.obtain(mHandler, MSG_TRIGGER_ACTION_HIT,
                                                draggedItem);

                                        mHandler.sendMessageDelayed(msg, MSG_TRIGGER_ACTION_DELAY);
                                    }

                                    break;
                                }
                            } else {
                                // Leaving the merge area withdraws a pending activation before
                                // reordering is considered.
                                mHandler.removeMessages(MSG_TRIGGER_ACTION_HIT);
                            }

                            // Only one reorder is pending at a time, and its target is fixed when
                            // posted, so moving over another slot within the delay keeps the first
                            // target.
                            if (!mHandler.hasMessages(MSG_REORDER_VIEWS)) {// 等待重排

                                Message msg = mHandler
                                        .obtainMessage(MSG_REORDER_VIEWS);
                                msg.arg1 = newPosition;
                                mHandler.sendMessageDelayed(msg,
                                        MSG_TRIGGER_ACTION_DELAY);
                            }
                        } else {// 不满足重排序条件
                            // Over no cell or over its own slot: pending reorder withdrawn and the
                            // highlight deactivated; mCurrentHitItem stays set but is no longer
                            // ACTIVED, so release will not merge.
                            mHandler.removeMessages(MSG_REORDER_VIEWS);

                            mCurrentHitItemIndex = -1;
                            if (mCurrentHitItem != null) {
                                mCurrentHitItem.deActive();
                            }

                            if (!mDeleteViewHit) {
                                mDragView.setStatus(DragView.Status.Normal);
                            }
                        }
                    }
                }
            }
            break;
        }

        case MotionEvent.ACTION_UP: {

            mLastDragTime = SystemClock.uptimeMillis();
            pointToPosition(x, y);
            // Slot where the item sits now; it is the new position for onReorder and the cell
            // animated home.
            int reorderingPos = mLastDraggingPosition;

            if (mDragView == null) {
                mIsDragging = false;
                return true;
            }

            // Pending scroll, reorder, merge and drag-out messages are dropped so none fires after
            // the drop.
            removeMessage();

            // trigger reorderlistener
            if (mDragSortListener != null) {
                // Outcomes in priority order: delete, then merge, then reorder.
                int oldPos = mStartPosition;

                // Delete reports the start position and removes the drag view with no fly-home
                // animation.
                if (mDeleteViewHit) {
                    mIsStopping = true;
                    mHandler.removeMessages(MSG_TRIGGER_ACTION_HIT);
                    if (mCurrentHitItem != null) {
                        mCurrentHitItem.deActive();
                        mCurrentHitItem = null;
                    }
                    mDragSortListener.onDelete(mStartPosition);
                    removeDragView();
                    mHandler.sendEmptyMessageDelayed(MSG_DRAG_END, STOP_DRAG_DELAY);
                    mDragSortListener.onStopReorder();
                    break;

                } else if (mCurrentHitItem != null
                        && mCurrentHitItem.getItemStatus() == DragItem.ItemStatus.ACTIVED
                        && mCurrentHitItemIndex != -1) {
                    mIsStopping = true;
                    mHandler.removeMessages(MSG_TRIGGER_ACTION_HIT);
                    mCurrentHitItem.deActive();
                    mCurrentHitItem = null;

                    // The merge target is reported as the original adapter position held in the
                    // hit slot.
                    int dragPostion = mReorderingPositions.get(mCurrentHitItemIndex);

                    mDragSortListener.onItemMerge(oldPos, dragPostion);
                    // 数据移动后需要移动Item
                    if (reorderingPos != -1) {
                        for (int i = reorderingPos + 1; i <= getLastVisiblePosition(); i++) {
                            moveView(i, i - 1);
                        }
                    }
                    removeDragView();
                    mHandler.sendEmptyMessageDelayed(MSG_DRAG_END, STOP_DRAG_DELAY);
                    mDragSortListener.onStopReorder();
                    break;

                } else {
                    // A reorder is reported only when the slot changed; onReorder(2, 5) carries
                    // the same move meaning as IntegerArray.reorder(2, 5).
                    if (reorderingPos != -1) {
                        if (reorderingPos != oldPos) {
                            int newPos = reorderingPos;
                            mDragSortListener.onReorder(oldPos, newPos);
                        }
                    }
                    mDragSortListener.onStopReorder();
                }
            }
            mIsStopping = true;
            // animate the item from the drag view's position back into place
            Rect lastRect = mDragView.getRefRect(this);
            removeDragView();
            moveView(getView(reorderingPos), lastRect);
            mHandler.sendEmptyMessageDelayed(MSG_DRAG_END, STOP_DRAG_DELAY);

            break;

        }
        case MotionEvent.ACTION_CANCEL: {
            removeMessage();
            if (mCurrentHitItem != null) {
                mCurrentHitItem.deActive();
                mCurrentHitItem = null;
            }
            mIsStopping = true;
            // A view already handed out by a drag-out belongs to the listener, so it is neither
            // removed nor animated home here.
            if (mDragView != null && !mDraggedOut) {
                Rect lastRect = mDragView.getRefRect(this);
                removeDragView();
                moveView(getView(mLastDraggingPosition), lastRect);
            }
            if (mDragSortListener != null) {
                mDragSortListener.onStopReorder();
            }
            mHandler.sendEmptyMessageDelayed(MSG_DRAG_END, STOP_DRAG_DELAY);
            break;
        }
        // Other actions, such as extra pointers, are consumed while dragging.
        default:
            if (!mIsDragging) {
                return super.onTouchEvent(ev);
            } else {
                break;
            }
        }
        return true;
    }

    /**
     * Scroll-end, drag-end and drag-in messages stay queued, so a scroll in progress still clears
     * mIsScrolling.
     */
    private void removeMessage() {
        mHandler.removeMessages(MSG_REORDER_VIEWS);
        mHandler.removeMessages(MSG_MOVE_UP);
        mHandler.removeMessages(MSG_MOVE_DOWN);
        mHandler.removeMessages(MSG_TRIGGER_ACTION_HIT);
        mHandler.removeMessages(MSG_DRAG_OUT);
    }

    /**
     * Builds a rectangle of the drag view's size centred on the pointer and requires the pointer
     * inside the item with overlap of at least 60 percent of that rectangle. For a 100x100 drag
     * view the overlap must reach 6000; with the item's right edge 20 px right of the pointer and
     * full height the overlap is 70x100, so it hits, while at 5 px it is 55x100 and misses.
     */
    private boolean hitDragItem(int position, int x, int y) {
        final View v = getView(position);
        final Rect frame = new Rect();
        final Rect itemFrame = new Rect();
        
        frame.left = x - mDragView.getWidth()/2;
        frame.right = mDragView.getWidth()/2 + x;
        frame.top = y - mDragView.getHeight()/2;
        frame.bottom = mDragView.getHeight()/2 + y;
        
        getLayout(v, itemFrame);
        final Rect intersect = new Rect();
        final int framearea = frame.width() * frame.height();

        if (itemFrame.contains(x, y)) {
            intersect.setIntersect(frame, itemFrame);
            final int interarea = intersect.width() * intersect.height();
            if (interarea >= framearea * 0.6) {
                return true;
            }
        }
        return false;
    }

    /**
     * Slot-to-original-position map of fixed size, starting as the identity.
     */
    class IntegerArray {

        private final int[] data;

        public IntegerArray(int size) {
            final int[] data = new int[size];
            for (int i = 0; i < size; i++) {
                data[i] = i;
            }
            this.data = data;
        }

        public int get(int position) {
            return data[position];
        }

        /**
         * Moves the value at index0 to index1 and shifts those between: [0,1,2,3,4,5] with
         * reorder(1,4) becomes [0,2,3,4,1,5], and reorder(4,1) gives [0,4,1,2,3,5]. Out-of-range
         * indices throw ArrayIndexOutOfBoundsException.
         */
        public void reorder(int index0, int index1) {
            if (index0 != index1) {
                int[] data = this.data;
                if (index0 < index1) {
                    final int swap = data[index0];
                    for (int i = index0; i < index1; i++) {
                        data[i] = data[i + 1];
                    }
                    data[index1] = swap;
                } else {
                    final int swap = data[index0];
                    for (int i = index0; i > index1; i--) {
                        data[i] = data[i - 1];
                    }
                    data[index1] = swap;
                }
            }
        }

        /**
         * Linear search; the values form a permutation, so at most one index matches, and -1 means
         * absent.
         */
        public int getValueIndex(int value) {
            int index = -1;
            for (int v : data) {
                index++;
                if (v == value)
                    return index;

            }
            return -1;
        }

        /**
         * Yields text such as "[0,1,2,]" with a trailing comma.
         */
        public String toString() {
            final StringBuilder result = new StringBuilder();
            result.append("[");
            for (int v : data) {
                result.append(Integer.toString(v)).append(",");
            }
            result.append("]");
            return result.toString();
        }
    }

    /**
     * Clears the field after removal, so a second call does nothing.
     */
    private void removeDragView() {
        if (mDragView != null) {
            mDragView.remove();
            mDragView = null;
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the grid, so these
     * messages run interleaved with its touch events.
     */
    protected final Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // mIsScrolling suppresses slot logic until MSG_SCROLL_END, posted for the same
            // duration as the scroll.
            case MSG_MOVE_UP: {
                mIsScrolling = true;
                smoothScrollBy(-mSmoothScrollDistance,
                        SCROLL_ANIM_DURATION);
                mHandler.sendEmptyMessageDelayed(MSG_SCROLL_END,
                        SCROLL_ANIM_DURATION);
                break;
            }
            case MSG_MOVE_DOWN: {
                mIsScrolling = true;
                smoothScrollBy(mSmoothScrollDistance,
                        SCROLL_ANIM_DURATION);
                mHandler.sendEmptyMessageDelayed(MSG_SCROLL_END,
                        SCROLL_ANIM_DURATION);
                break;
            }

            case MSG_REORDER_VIEWS: {

                // If children are still sliding the message is dropped, not retried; the next move
                // posts a new one. The view move comes before the mapping update so getView still
                // resolves the old slots.
                if (!mIsMovingChildViews) {
                    if (mReorderingPositions != null) {

                        final int newPosition = msg.arg1;

                        reorderViews(mLastDraggingPosition, newPosition);

                        mReorderingPositions.reorder(
                                mLastDraggingPosition, newPosition);
                        mLastDraggingPosition = newPosition;
                        mIsMovingChildViews = true;
                    }
                }
                break;
            }

            // Ignored while over the delete target; otherwise any other highlighted item is
            // deactivated, and the new one is activated, marks the drag view Actived and becomes
            // mCurrentHitItem.
            case MSG_TRIGGER_ACTION_HIT: {
                if(mDeleteViewHit) {
                    break;
                }
                
                DragItem dragHitItem = (DragItem) msg.obj;

                if (mCurrentHitItem != null && mCurrentHitItem != dragHitItem) {
                    mCurrentHitItem.deActive();
                }

                if (dragHitItem.getItemStatus() != DragItem.ItemStatus.ACTIVED) {
                    dragHitItem.gotoActive();

                    if (mDragView != null) {
                        mDragView.setStatus(DragView.Status.Actived);
                    }
                }
                mCurrentHitItem = dragHitItem;

                break;
            }

            case MSG_SCROLL_END: {
                mIsScrolling = false;
                if (mDragSortListener != null) {
                    mDragSortListener.onSmoothScrollFinish();
                }
                break;
            }

            // Ends the stop phase; new drags and touches are accepted again.
            case MSG_DRAG_END: {
                stopDragging();
                mIsStopping = false;
                break;
            }

            // mDraggedOut keeps cancel from removing the handed-out view; once ancestors may
            // intercept again, an intercepting parent sends this grid ACTION_CANCEL.
            case MSG_DRAG_OUT: {
                if(mDragSortListener != null) {
                    mDragSortListener.onDragOut(mDragView, mStartPosition);
                    mDraggedOut = true;
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            }

            case MSG_STOP_DRAGGING: {
                stopDragging();
                break;
            }
            
            case MSG_START_DRAG_IN: {
                startDragIn();
                break;
            }

            default: {
                break;
            }
            }
        }
    };

    /**
     * Ends any drag at once, with no fly-home animation and no listener calls.
     */
    public void onPause() {
        removeDragView();
        stopDragging();
    }

    /**
     * Empty override that does not call super, so focus changes skip the grid's default focus
     * handling.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
    }

  /**
   * Sets the delete-hit state; it is ignored when no drag view exists.
   * Entering the delete view highlights the drag view and clears any merge highlight.
   */
  public void updateDeleteViewHit(boolean hit) {
        if (mDragView == null)
            return;
        mDeleteViewHit = hit;
        if (hit ) {
            mDragView.setStatus(DragView.Status.Actived);
            if (mCurrentHitItem != null) {
                mCurrentHitItem.deActive();
            }
        } else if (mCurrentHitItem != null
                && mCurrentHitItem.getItemStatus() != DragItem.ItemStatus.ACTIVED) {
            // With no hit item the drag view status is left unchanged.
            mDragView.setStatus(DragView.Status.Normal);
        }

    }

    // ## ----- Functions for view flags ----- ##

    /**
     * Indicates whether drag function is enabled for this view
     * 
     * @return <code>true</code> if drag enabled
     */
    public boolean isDrageEnabled() {
        return (mViewFlags & ITEM_DRAG_ENABLED) == ITEM_DRAG_ENABLED;
    }

    /**
     * Set if drag function is enabled
     * 
     * @param dragEnabled
     */
    public void setDrageEnabled(boolean dragEnabled) {
        // Each setter replaces only its own bit through setViewFlags.
        setViewFlags(dragEnabled ? ITEM_DRAG_ENABLED : 0, ITEM_DRAG_ENABLED);
    }

    /**
     * Indicates whether sort function is enabled for this view
     * 
     * @return <code>true</code> if sort enabled
     */
    public boolean isSortEnabled() {
        return (mViewFlags & ITEM_SORT_ENABLED) == ITEM_SORT_ENABLED;
    }

    /**
     * Set if sort function is enabled
     * 
     * @param sortEnabled
     */
    public void setSortEnabled(boolean sortEnabled) {
        setViewFlags(sortEnabled ? ITEM_SORT_ENABLED : 0, ITEM_SORT_ENABLED);
    }

    /**
     * Indicates whether merge function is enabled for this view
     * 
     * @return <code>true</code> if merge enabled
     */
    public boolean isMergeEnabled() {
        return (mViewFlags & ITEM_MERGE_ENABLED) == ITEM_MERGE_ENABLED;
    }

    /**
     * Set if merge function is enabled
     * 
     * @param mergeEnabled
     */
    public void setMergeEnabled(boolean mergeEnabled) {
        setViewFlags(mergeEnabled ? ITEM_MERGE_ENABLED : 0, ITEM_MERGE_ENABLED);
    }

    /**
     * Indicates whether delete function is enabled for this view
     * 
     * @return <code>true</code> if delete enabled
     */
    public boolean isDeleteEnabled() {
        return (mViewFlags & ITEM_DELETE_ENABLED) == ITEM_DELETE_ENABLED;
    }

    /**
     * Set if delete function is enabled
     * 
     * @param deleteEnabled
     */
    public void setDeleteEnabled(boolean deleteEnabled) {
        setViewFlags(deleteEnabled ? ITEM_DELETE_ENABLED : 0,
                ITEM_DELETE_ENABLED);
    }

    /**
     * 支持sort，merge，delete
     * 
     * @param visibility
     * @param mask
     */
    void setViewFlags(int visibility, int mask) {

        final int old = mViewFlags;
        // Only bits in mask are replaced: flags 0b1111 with setSortEnabled(false) pass visibility
        // 0 and mask 0b0001, leaving 0b1110.
        mViewFlags = (mViewFlags & ~mask) | (visibility & mask);

        final int changed = mViewFlags ^ old;
    }

    /**
     * Start position in adapter terms; 0 for a drag that came in through startDragIn.
     */
    public int getmStartPosition() {
        return mStartPosition;
    }

    /**
     * Current slot of the dragged item, as used when the drag is released.
     */
    public int getmLastDraggingPosition() {
        return mLastDraggingPosition;
    }
}
