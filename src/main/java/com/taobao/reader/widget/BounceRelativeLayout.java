/*
 * A RelativeLayout that lets the user pull its content down past the top and then springs it back.
 * dispatchTouchEvent sees every event first: a GestureDetector decides when a vertical drag should
 * start. From then on the layout takes the gesture through onInterceptTouchEvent and moves its own
 * scrollY by half the finger movement, clamped between 0 and minus a third of its height. On
 * release a Scroller animates scrollY back to 0, and computeScroll applies each step. A second
 * finger switches to a pinch mode that is reported to a listener, and dispatchDraw paints a header
 * drawable and a shadow in the gap revealed at the top.
 */
package com.taobao.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.taobao.reader.R;

import unnamed.FieldSetter;

public class BounceRelativeLayout extends RelativeLayout {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private final int mFirstPosition = 0;
	private final int mFirstPositionY = 0;

	private boolean mFirstLayout = true;
	private final boolean mDrawableBgScale=false;
	private final float mDrawableBgTopPercent = 0.1f;

	private Drawable mDrawableHeaderBackgroud;
	private Drawable mDrawableShadow;

	private boolean mInterceptTouchEvent = false;
	private int mMaxNegativeScrollY = 0;

	private int mAbsListViewIndex = 0; // AbsListView
	private final int mMinDropDistance = 40;
	private Scroller mScroller;

	private boolean mDisallowIntercept = false;
	private int mTouchMode = NONE;

	private final boolean mEnableAutoHideHeadView = true;
	private final boolean mMoveChild = false;

	private final static int MSG_AOTOHIDE_HEADERVIEW = 1;
	private OnBounceRelativeListener mOnBounceListener;
	private boolean mMoved;

	private float mOldPinchZoomSpacing = 0.0f;

	private boolean mIsMultipointDrag = false;

	private boolean mEnableTouchEvent = true;
	private final static int ANIMATION_SCREEN_SET_DURATION_MILLIS = 500;
	private int mTouchSlopSquare = 0;
	private int mSingleTouchSlopSquare = 0;

	private int mOffsetLayoutId = 0;
	
	public BounceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public BounceRelativeLayout(Context context) {
		super(context);
		init(context, null);
	}

	public BounceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mScroller = new Scroller(getContext());
		setOnLongClickListener(mOnLongClickListener);

		// TouchSlop
		final ViewConfiguration config = ViewConfiguration.get(context);
        // The scaled slop is kept unsquared for getTouchSlopSquare and squared into
        // mTouchSlopSquare for the pinch check in dispatchTouchEvent.
        mSingleTouchSlopSquare = config .getScaledTouchSlop();
		mTouchSlopSquare = mSingleTouchSlopSquare * mSingleTouchSlopSquare;

		if (attrs != null){
			// The headerBacground attribute of the BounceLinearLayout styleable supplies the
			// default header drawable, and the TypedArray must be recycled once it has been read.
			TypedArray typedAttays = context.obtainStyledAttributes(attrs, R.styleable.BounceLinearLayout);
			mDrawableHeaderBackgroud = typedAttays.getDrawable(R.styleable.BounceLinearLayout_headerBacground);
			typedAttays.recycle();	
		}

	}

	public void setDrawableHeaderBackgroud(Drawable drawable) {
		mDrawableHeaderBackgroud = drawable;
	}

	public void setDrawableShadow(Drawable drawable) {
		mDrawableShadow = drawable;
	}

	public void setOnBounceListener(OnBounceRelativeListener listener) {
		mOnBounceListener = listener;
	}

	public void setOffsetLayoutId(int id) {
		mOffsetLayoutId = id;
	}
	
	/**
	 * Returns the unsquared slop in pixels, as read in init.
	 */
	public int getTouchSlopSquare() {
		return mSingleTouchSlopSquare;
	}

	public void enableTouchEvent(boolean b) {
		mEnableTouchEvent = b;
	}

	@Override
	public void offsetTopAndBottom(int offset) {
		super.offsetTopAndBottom(offset);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int specMode = MeasureSpec.getMode(heightMeasureSpec);

		// Only an exact height is copied onto the AbsListView child before measuring, so the list
		// fills the layout; AT_MOST and UNSPECIFIED leave its LayoutParams unchanged.
		if(specMode == MeasureSpec.EXACTLY){//大小为MATCH_PARENT，FILL_PARENT，或确定的值。
			setAbsListViewHieght(height);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result;
		// The child whose id equals mOffsetLayoutId is drawn shifted up by its own height, so it
		// sits just above its laid-out place and shows only while the content is pulled down. Ids
		// of 0 or less turn this off, and true is reported for that child whatever super would
		// return.
		if(mOffsetLayoutId > 0 && mOffsetLayoutId == child.getId() ) {
			canvas.save();
			canvas.translate(0, -child.getHeight());
			super.drawChild(canvas, child, drawingTime);
			canvas.restore();
			result = true;
		} else {
			result = super.drawChild(canvas, child, drawingTime);
		}
		return result;
	}

	/**
	 * 设置listview控件高度
	 * @param height 控件的高度
	 */
	private void setAbsListViewHieght(int height) {
		// The search runs only with at least two children. The first AbsListView found gets the
		// height and its index is remembered for dispatchDraw; otherwise the index keeps its
		// previous value, initially 0.
		if(this.getChildCount() >= 2) {
			View child;
			RelativeLayout.LayoutParams lp;
			for(int i = 0; i< this.getChildCount(); ++i) {
				child  = getChildAt(i);
				if(child instanceof AbsListView) {
					lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
					lp.height = height;
					mAbsListViewIndex = i;
					break;
				}
			}
		}
	}
	
	/**
	 * Distance between the first two pointers: (0,0) and (30,40) give 50. The event must carry at
	 * least two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Writes the average of the first two pointers into point: (0,0) and (30,40) give (15,20).
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// 修改手势识别器内部的 mTouchSlopSquare 字段
	public void setTouchSlopSquare(int val) {
		// GestureDetector keeps this field as a squared distance, so val is in squared pixels; it
		// changes how far a finger must travel before onScroll fires.
		FieldSetter.setIntField("android.view.GestureDetector", mGestureDetector, "mTouchSlopSquare", val);
	}
	
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// Recorded so that onScroll stops pulling while a child wants the gesture; it is cleared
		// again on every up or cancel.
		mDisallowIntercept = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(!mEnableTouchEvent) {
			return super.dispatchTouchEvent(ev);
		}

		// Masking drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;

		if (action == MotionEvent.ACTION_DOWN) {
			// A new touch stops a running bounce-back, so the content is caught where it is.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mTouchMode = DRAG;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Releasing during a pull starts the spring back, and a duration of -1 lets
			// bounceToTop derive the time from the distance.
			if(mInterceptTouchEvent) {
				bounceToTop(-1, false);
			}
			mTouchMode = NONE;
			mDisallowIntercept = false;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			// A second finger ends any pull: the content bounces back, the mode becomes ZOOM, and
			// the layout claims the events through interceptChildTouch, which also fires
			// onMoveStart.
			if (mInterceptTouchEvent) {
				bounceToTop(-1, false);
			}
			PointF startPoint = new PointF();
			PointF midPoint = new PointF();
			mOldPinchZoomSpacing = spacing(ev);
			midPoint(midPoint, ev);
			mTouchMode = ZOOM;

			mIsMultipointDrag = true;
			requestDisallowInterceptTouchEvent(false);
			interceptChildTouch();
			if (mOnBounceListener != null) {
				mOnBounceListener.onMultipointDragStart(this, ev);
			}
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
			mTouchMode = DRAG;
			if (mOnBounceListener != null) {
				mOnBounceListener.onMultipointDragEnd(this);
			}
		} else {
			// Pinch moves are forwarded to onMultipointDragMoving until the finger spacing differs
			// from its starting value by more than mTouchSlopSquare. With a slop of 8 (64), a
			// change from 200 to 265 fires onMultipointDragEnd once, and no further moves are
			// forwarded until the next pointer down.
			if (mTouchMode == ZOOM && action == MotionEvent.ACTION_MOVE) {
				float value = spacing(ev);
				if(Math.abs(value - mOldPinchZoomSpacing) > mTouchSlopSquare && mIsMultipointDrag){
					mIsMultipointDrag = false;
					if (mOnBounceListener != null) {
						mOnBounceListener.onMultipointDragEnd(this);
					}
				}
				if (mIsMultipointDrag){
					if (mOnBounceListener != null) {
						mOnBounceListener.onMultipointDragMoving(this, ev);
					}
				}
			}
		}

		// In ZOOM mode the detector gets no events, so onScroll cannot move the content. Otherwise
		// a true from the detector, which only onScroll can give, makes the layout start
		// intercepting.
		if(mTouchMode != ZOOM) {
			if (mGestureDetector.onTouchEvent(ev)) {
				if(!mInterceptTouchEvent) {
					interceptChildTouch();
				}
			}
		}

		// The flag is cleared only after super has dispatched the up or cancel, so
		// onInterceptTouchEvent still returns true for that final event.
		boolean result = super.dispatchTouchEvent(ev);
		if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mInterceptTouchEvent = false;
		} 
		return result;
	}

	/**
	 * Sets the flag that onInterceptTouchEvent returns and tells the listener that a move began.
	 */
	private void interceptChildTouch() {
		mInterceptTouchEvent = true;
		if (mOnBounceListener != null) {
			mOnBounceListener.onMoveStart(this);
		}
	}

    /**
     * Of the callbacks, only onScroll can return true, which is what dispatchTouchEvent reads as
     * the signal to intercept.
     */
    private final GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			mMoved = false;
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { //distanceY 每次滑动的距离			
			boolean result = false;

			if (!mMoved) {
				mMoved = true;
			}

			// At rest, content already scrolled below the top is taken over at once. Otherwise
			// true is returned for a downward finger move (distanceY < 0) or a total move of at
			// least 40 px from the down point.
			if(!mDisallowIntercept) {
				if(!mInterceptTouchEvent) {
					if (getScrollY() < 0) {
						interceptChildTouch();
					}else {
						final int touchY = e1 == null ? 0 : (int) e1.getY();
						final int y = e1 == null ? 0 : (int) e2.getY();
						final int distance = y - touchY;
						if( distanceY < 0 || Math.abs(distance) >= mMinDropDistance) {
							result = true;
						}
					}
				} else {
					// The cast comes before the division: distanceY -9.7 becomes -9, then -4,
					// pulling the content down 4 px.
					scroll((int) distanceY/2);
				}
			}
			return result;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	});

	private final View.OnLongClickListener mOnLongClickListener = new OnLongClickListener(){

		@Override
		public boolean onLongClick(View view) {
			return false;
		}
	};
	
	/**
	 * Children keep getting events until interceptChildTouch sets this flag; it returns to false
	 * after each up or cancel.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return mInterceptTouchEvent;
	}

	/**
	 * Keeps scrollY within [mMaxNegativeScrollY, 0]: with a limit of -300, a step of -40 at -280
	 * is cut to -20, and a step of +25 at -10 is cut to +10. At a bound, a step toward that bound
	 * does nothing. The listener receives the absolute clamped step.
	 */
	private void scroll(int y) {
		final int count = getChildCount();
		if ((count != 0) && (y != 0)) {
			int scrollY = getScrollY();
			if ((y > 0 && scrollY != 0) || (y < 0 && scrollY != mMaxNegativeScrollY)) {
				if(y > 0) {
					if(scrollY + y > 0) {
						y = 0 - scrollY;
					}
				}else {
					if(scrollY + y < mMaxNegativeScrollY) {
						y = mMaxNegativeScrollY - scrollY;
					}
				}
				if (mOnBounceListener != null) {
					mOnBounceListener.onMoving(this, Math.abs(y));
				}
				scrollBy(0, y); 
				invalidate(); 
			}
		}
	}

	/**
	 * Applies the same clamp to absolute positions, so animation frames stay in range.
	 */
	private void scrollTo(int y) {
		if (y > 0) { y = 0;}
		if (y < mMaxNegativeScrollY) { y = mMaxNegativeScrollY; }
		scrollTo(0, y);
		invalidate(); 
	}

    /**
     * @param duration 要持续的时间，小于0时按滚动距离计算（至少300毫秒）
     * @param hideHeaderView 是否隐藏头像
     */
    private void bounceToTop(int duration, boolean hideHeaderView) {
		// Animates scrollY back to 0, and onBounce receives the signed scrollY first. A negative
		// duration scales with the distance: a limit of -300 and scrollY -150 give 250 ms, raised
		// to the 300 ms minimum, while a full -300 gives 500 ms.
		final int count = getChildCount();
		if (count == 0) {return;}
		final int delta = getScrollY();
		if (mOnBounceListener != null) {
			mOnBounceListener.onBounce(this, delta);
		}
		if (duration < 0) {
			duration = (int) ((float) Math.abs(delta) / Math.abs(mMaxNegativeScrollY) * ANIMATION_SCREEN_SET_DURATION_MILLIS);
			if (duration < 300) {
				duration = 300;
			}
			mScroller.startScroll( 0, getScrollY(), 0, -delta, duration);
		} else {
			mScroller.startScroll(0, getScrollY(), 0, -delta, duration);
		}
		invalidate(); 
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's position through the clamping scrollTo and posts
		// another invalidate until the Scroller reports that it is done.
		if (mScroller != null) {
			boolean more = mScroller.computeScrollOffset();
			
			if (more) {
				int newPosY = mScroller.getCurrY();
				scrollTo(newPosY);
				postInvalidate();
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The canvas is already shifted by the scroll, so translating by getScrollY puts the
		// header at the visible top. It is drawn centered at its intrinsic size, offset down by
		// 10% of the height (90 px for 900).
		if (mDrawableHeaderBackgroud != null && getChildCount() > 0) {
			if(getScrollY() != 0 || getScrollX() != 0) {
				//绘制头像
				View child = getChildAt(mAbsListViewIndex);
				
				int childTop = child.getTop();
				
				if(getScrollY() < 0) { childTop += -getScrollY(); }
				
				int drawTop = getPaddingTop() + childTop; //头像绘制的顶点
				
				if(drawTop > getPaddingTop()) {
					Rect rectBounds = mDrawableHeaderBackgroud.getBounds();
					// The bounds are reset only when their size differs, keeping the drawable at
					// its natural size.
					if (rectBounds == null
							|| rectBounds.width() != mDrawableHeaderBackgroud.getIntrinsicWidth()
							|| rectBounds.height() != mDrawableHeaderBackgroud.getIntrinsicHeight()) {
						mDrawableHeaderBackgroud.setBounds(0, 0, 
								mDrawableHeaderBackgroud.getIntrinsicWidth(), mDrawableHeaderBackgroud.getIntrinsicHeight());
					}
						
					canvas.save();
					//绘制头像，并根据比例纵向调整高度
					int offsetY = mDrawableBgScale ? 0 : (int) (mDrawableBgTopPercent * getHeight());
					int imageXoOffset = (getWidth() - mDrawableHeaderBackgroud.getIntrinsicWidth()) / 2 ; //X方向的偏移

					canvas.translate(imageXoOffset, getScrollY() + offsetY);
					mDrawableHeaderBackgroud.draw(canvas);
					canvas.restore();

					//绘制阴影
					if (mDrawableShadow != null) {
						rectBounds = mDrawableShadow.getBounds();
						if (rectBounds == null
								|| rectBounds.width() != getWidth()
								|| rectBounds.height() != mDrawableShadow.getIntrinsicHeight()) {
							mDrawableShadow.setBounds(0, 0, getWidth(), mDrawableShadow.getIntrinsicHeight());
						}

						canvas.save();
						// The full-width shadow ends exactly at content y 0, the top edge of the
						// scrolled content.
						canvas.translate(0, -mDrawableShadow.getIntrinsicHeight());
						mDrawableShadow.draw(canvas); //绘制头像阴影
						canvas.restore();
					}
				}
			}
		}
		// Children are drawn last, so they cover the header wherever they overlap.
		super.dispatchDraw(canvas);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		//下拉的最大距离为控件高度的三分之一
		mMaxNegativeScrollY = - getHeight() /3 ;
		
		mFirstLayout = false;
	}

	/**
	 * onMoving receives the clamped step size, and onBounce receives scrollY at release, which is
	 * 0 or negative.
	 */
	public interface OnBounceRelativeListener {
		public void onMoveStart(BounceRelativeLayout parent);

		public void onMoving(BounceRelativeLayout parent, int deltaScrollY);

		public void onBounce(BounceRelativeLayout parent, int deltaScrollY);

		public void onMultipointDragStart(BounceRelativeLayout parent, MotionEvent event);

		/**
		 * 多点缩放结束事件
		 */
		public void onMultipointDragEnd(BounceRelativeLayout parent);

		/**
		 * 多点缩放时做放大缩小
		 */
		public void onMultipointDragMoving(BounceRelativeLayout parent, MotionEvent event);
	}
}
