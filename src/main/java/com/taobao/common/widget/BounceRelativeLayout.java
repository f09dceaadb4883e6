/*
 * Lets the user drag the whole content down past its top edge by scrolling this layout to a
 * negative scrollY, then springs it back to zero with a Scroller when the finger lifts.
 * dispatchTouchEvent feeds single-finger events to a GestureDetector whose onScroll decides when
 * to enter the bouncing state. Once bouncing, onInterceptTouchEvent takes the stream from the
 * children and onScroll moves the content by half the drag distance, so the bouncing flag is the
 * state these methods share. A second finger switches to a pinch mode that only forwards pointer
 * events to the OnBounceListener. dispatchDraw paints an optional header image and shadow in the
 * exposed gap, and onLayout sets the drag limit.
 */
package com.taobao.common.widget;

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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.taobao.common.util.ReflectUtil;
import com.taobao.common.util.ResourceUtil;

public class BounceRelativeLayout extends RelativeLayout{
	private final int defaultStartX=0;
	private final int defaultStartY=0;
	
	private boolean firstLayout=true;
	/**
	 * 是否忽略layout的执行
	 */
	private final boolean ignoreLayout=false;
	
	private Scroller scroller;

	private final float headerOffsetRatio = 0.1f;
	/**
	 * 是否处于回弹状态
	 * 
	 */
	private boolean bouncing = false;

	private Drawable headerBackground;
	private Drawable shadowDrawable;
	/**
	 * 最大回弹的位置，为容器高度的1/3的下拉位置
	 */
	private int maxBounceOffset = 0;

	/**
	 * Index of the first AbsListView child, found in onMeasure; dispatchDraw anchors the header on
	 * that child's top, falling back to child 0.
	 */
	private int absListIndex = 0;
	/**
	 * 上下能够触发弹射的有效区域，绝对值，移动的滚动距离如果小于 #scrollThreshold# 则不触发，单位像素
	 */
	private final int scrollThreshold = 40;

	/**
	 * Mirrors the latest requestDisallowInterceptTouchEvent call from a child; while true,
	 * onScroll neither starts nor moves a bounce. Cleared on every UP or CANCEL.
	 */
	private boolean disallowIntercept = false;
	private final GestureDetector gestureDetector;

	/**
	 * 0 when no finger is down, 1 for a single-finger gesture, PINCH_MODE while a second pointer
	 * is down; the GestureDetector is fed only outside PINCH_MODE.
	 */
	private int touchMode = 0;
	private final boolean enabledFlag = true;
	private final boolean reservedFlag = false;

	private float startSpacing = 0.0f;
	/**
	 * True from the second pointer going down until the spacing drifts past touchSlopSquare; only
	 * then are onPointerMove calls forwarded.
	 */
	private boolean pinchStarted = false;

	private static final int PINCH_MODE = 2;

	private boolean bounceEnabled = true;

	private OnBounceListener bounceListener;

	/**
	 * Square of the system touch slop; dispatchTouchEvent compares it directly with a change in
	 * pointer spacing in pixels, e.g. a slop of 8 gives a threshold of 64 px.
	 */
	private int touchSlopSquare = 0;

	private int touchSlop = 0;

	/**
	 * Callbacks for the bounce lifecycle and for two-finger events; every call site checks for a
	 * null listener first.
	 */
	public interface OnBounceListener {
		public void onBounceStart(BounceRelativeLayout pullDownView);

		public void onBounceScrolling(
				BounceRelativeLayout pullDownView, int bounceTop);

		/**
		 * Receives the signed scrollY (zero or negative) at the moment the return animation
		 * starts.
		 */
		public void onBounceScrolled(
				BounceRelativeLayout pullDownView, int bounceTop);

		public void onBounceEnd(BounceRelativeLayout pullDownView);

		public void onPointerDown(
				BounceRelativeLayout pullDownView, MotionEvent event);

		public void onPointerMove(
				BounceRelativeLayout pullDownView, MotionEvent event);
	}

	private final View.OnLongClickListener emptyLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};
	private int offsetLayoutId=0;

	public BounceRelativeLayout(Context context) {
		super(context);
		gestureDetector = new GestureDetector(getContext(),
				new GestureDetector.OnGestureListener() {
					@Override
			public boolean onDown(MotionEvent event) {
						scrolled = false;
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				if (!scrolled) {
					scrolled = true;
				}
				// A child that asked not to be intercepted keeps the gesture; no bounce starts or
				// moves.
				if (!disallowIntercept) {
					// Content already pulled below its top (scrollY < 0) enters the bouncing state
					// at once; otherwise the return value asks dispatchTouchEvent to start it.
					if (!bouncing) {
						// 主要是用来判断bouncing的状态改变的，(!bouncing->bouncing)
						if (getScrollY() < 0) {
							// aligned to top manually
									// 手动触发bouncing状态的代码
									startBounce();
						} else {
							// Total vertical travel since DOWN; when e1 is null both values are 0,
							// so only a downward step (distanceY < 0) can qualify.
							int y1 = (int) (e1 == null ? 0 : e1.getY());
							int y2 = (int) (e1 == null ? 0 : e2.getY());
							// True for any downward step or once total travel reaches
							// scrollThreshold, e.g. DOWN at y=300 and now y=345 gives 45, which is
							// at least 40.
							boolean retValue = false;
								// 判断滑动方向，决定是否需要回弹scroller
							if (distanceY < 0 || Math.abs(y2 - y1) >= scrollThreshold) {
							retValue = true;
							}
							return retValue;
						}
					} else {
						// Once bouncing, content moves half the finger step; the float is cast
						// before dividing, so a step of -3.7 becomes -3 / 2 = -1, and -1.5 becomes
						// 0, which scrollContent ignores.
						scrollContent((int) distanceY / 2);
						return false;
					}
				}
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
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// not fling action
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			});
			
		initView(context, null);
	}

	
	public BounceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Same listener logic as the single-argument constructor.
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent event) {
				// clear flag
				scrolled = false;
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
						if (!scrolled){
							scrolled = true;
						}
						if(!disallowIntercept){
							if (!bouncing) {
								// 主要是用来判断bouncing的状态改变的，(!bouncing->bouncing)
								if (getScrollY() < 0) {
									// aligned to top manually
									// 手动触发bouncing状态的代码
									startBounce();
								} else {
									int y1 = (int) (e1==null?0:e1.getY());
									int y2 = (int) (e1==null?0:e2.getY());
									boolean retValue = false;
									// 判断滑动方向，决定是否需要回弹scroller
									if (distanceY < 0 || Math.abs(y2 - y1) >= scrollThreshold) {
										retValue = true;
									}
									return retValue;
								}
							} else {
								scrollContent((int) distanceY / 2);
								return false;
							}
						}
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
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// not fling action
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
					}
			
				});
				initView(context, attrs);
	}

	public BounceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Same listener logic as the single-argument constructor.
		gestureDetector = new GestureDetector(getContext(),
				new GestureDetector.OnGestureListener() {
					@Override
			public boolean onDown(MotionEvent event) {
						scrolled = false;
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				if (!scrolled) {
					scrolled=true;
				}
				if (!disallowIntercept) {
					if (!bouncing) {
						// 主要是用来判断bouncing的状态改变的，(!bouncing->bouncing)
						if (getScrollY() < 0) {
							// aligned to top manually
									// 手动触发bouncing状态的代码
									startBounce();
						} else {
							int y1 = (int) (e1 == null ? 0 : e1.getY());
							int y2 = (int) (e1 == null ? 0 : e2.getY());
							boolean retValue = false;
								// 判断滑动方向，决定是否需要回弹scroller
							if (distanceY < 0 || Math.abs(y2 - y1) >= scrollThreshold) {
							retValue = true;
							}
							return retValue;
						}
					} else {
						scrollContent((int) distanceY / 2);
						return false;
					}
				}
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
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// not fling action
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

				});
		initView(context, attrs);
	}
	
	/**
	 * Creates the return Scroller, caches the system touch slop and, when inflated from XML, reads
	 * the header drawable through the styleable array from ResourceUtil; if that array is null the
	 * header stays unset.
	 */
	private void initView(Context context, AttributeSet attrs) {
		
		scroller = new Scroller(getContext());
		
		setOnLongClickListener(emptyLongClickListener);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		touchSlopSquare = touchSlop * touchSlop;
		if(attrs!=null){
			int[] aryStyle = ResourceUtil.getStyleableArray(context, "BounceLinearLayout");
			if(aryStyle!=null){
				TypedArray array = context.obtainStyledAttributes(attrs, aryStyle);
				headerBackground = array.getDrawable(ResourceUtil.getStyleableIndex(context, "BounceLinearLayout_headerBacground"));
				array.recycle();
			}
		}
	}
	
		@Override
		public void offsetTopAndBottom(int offset) {
			super.offsetTopAndBottom(offset);
		
	}
	
	/**
	 * 设置头部背景图， accept null
	 * 
	 * @param drawable
	 */
	public void setDrawableHeaderBackgroud(Drawable drawable) {
		headerBackground = drawable;
	}
	
	/**
	 * 设置阴影图， accept null
	 * 
	 * @param drawable
	 */
	public void setDrawableShadow(Drawable drawable) {
		shadowDrawable = drawable;
	}

	/**
	 * 设置回弹的事件监听器。
	 * 
	 * @param listener
	 */
	public void setOnBounceListener(OnBounceListener listener) {
		bounceListener = listener;
	}

	/**
	 * A positive id selects the child that drawChild paints shifted up by its own height; 0 turns
	 * this off.
	 */
	public void setOffsetLayoutId(int id){
		offsetLayoutId = id;
	}

	public int getTouchSlopSquare() {
		return touchSlop;
	}

	/**
	 * When false, dispatchTouchEvent passes every event straight to the superclass, so no bounce,
	 * pinch or listener call starts.
	 */
	public void setBounceEnabled(boolean enabled) {
		bounceEnabled = enabled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Only an exact height is propagated: the list child is resized to it before the
		// superclass measures, so it fills the container; AT_MOST and UNSPECIFIED specs leave it
		// alone.
		if (heightMode == MeasureSpec.EXACTLY) {
			setAbsListViewHieght(heightSize);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more;
		// The matching child is drawn one own-height above its laid-out position, so it stays
		// hidden until the content is pulled down; the method reports true for it whatever the
		// superclass returned.
		if( offsetLayoutId > 0 && offsetLayoutId == child.getId() ){
			canvas.save();
			canvas.translate(0, -child.getHeight());
			more = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
			more = true;
		} else{
			more = super.drawChild(canvas, child, drawingTime);
		}
		
		return more;
	}

	/**
	 * Sets the layout height of the first AbsListView child and records its index; with fewer than
	 * two children, or no list child, nothing changes and absListIndex keeps its earlier value.
	 */
	private void setAbsListViewHieght(int height) {
		if (getChildCount() < 2) {
			return;
		}

		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v instanceof AbsListView) {
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				lp.height = height;
				absListIndex = i;
				return;
			}
		}
	}

	/**
	 * Euclidean distance between pointers 0 and 1; callers use it only on POINTER_DOWN and pinch
	 * MOVE events, when at least two pointers exist.
	 */
	private float getSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	public void setTouchSlopSquare(int val){
		ReflectUtil.setFieldValue("android.view.GestureDetector", gestureDetector, "mTouchSlopSquare", val);
	}
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// Recorded before forwarding so onScroll can honour a child's request.
		this.disallowIntercept = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!bounceEnabled) {
			return super.dispatchTouchEvent(ev);
		}

		boolean retValue = true;

		// Masking strips the pointer index so POINTER_DOWN and POINTER_UP match for any pointer.
		int action = ev.getAction() & MotionEvent.ACTION_MASK;

		if (action == MotionEvent.ACTION_DOWN) {
			// A new touch stops a running return animation, leaving the content where it is so the
			// drag resumes from there.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}

			touchMode = 1;
		} else if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			// Release while pulled down: animate back with a duration derived from the distance.
			if (bouncing) {
				animateBack(-1, false);
			}

			touchMode = 0;
			// Child intercept requests last only one gesture.
			disallowIntercept = false;
		} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			// A second finger starts the return animation, then re-enters the bouncing state so
			// the children stop receiving events while two fingers are down.
			if (bouncing) {
				animateBack(-1, false);
			}
			new PointF();
			PointF mid = new PointF();
			startSpacing = getSpacing(ev);
			midPoint(mid, ev);
			touchMode = PINCH_MODE;
			pinchStarted = true;
			requestDisallowInterceptTouchEvent(false);
			
			startBounce();

			if (bounceListener != null) {
				bounceListener.onPointerDown(this, ev);
			}
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			// Lifting one of two fingers returns to single-finger mode, so later MOVE events reach
			// the GestureDetector again.
			touchMode = 1;
			if (bounceListener != null) {
				bounceListener.onBounceEnd(this);
			}
		} else if (touchMode == PINCH_MODE
				&& action == MotionEvent.ACTION_MOVE) {
			float newDist = getSpacing(ev);
			// Once the spacing has changed by more than the squared slop, the pinch ends and
			// onPointerMove stops for the rest of this pinch.
			if (Math.abs(newDist - startSpacing) > touchSlopSquare
					&& pinchStarted) { // touchslop
				pinchStarted = false;
				if (bounceListener != null) {
					bounceListener.onBounceEnd(this);
				}
			}

			if (pinchStarted) {
				if (bounceListener != null) {
					bounceListener.onPointerMove(this, ev);
				}
			}
		}

		if (touchMode != PINCH_MODE) {
			// A true result from onScroll marks a qualifying drag; the flag check keeps
			// startBounce from running twice.
			if (gestureDetector.onTouchEvent(ev) && !bouncing) {
				startBounce();
			}
		}
		retValue = super.dispatchTouchEvent(ev);
				
		// Cleared only after the superclass has dispatched this event, so onInterceptTouchEvent
		// still returns true while the UP or CANCEL passes through.
		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL)

		{
			bouncing = false;
		}
		return retValue;
	}

	private void startBounce() {
		bouncing = true;
		if (bounceListener != null) {
			bounceListener.onBounceStart(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// intercept the touch event if bouncing
		return bouncing;
	}

	/**
	 * Applies deltaY while keeping scrollY in [maxBounceOffset, 0]: positive moves back toward 0,
	 * negative pulls further down. With limit -300, scrollY -280 and deltaY -40 would reach -320,
	 * so deltaY becomes -20 and the listener gets 20.
	 */
	private void scrollContent(int deltaY) {
		final int childCount = getChildCount();
		if (childCount == 0 || deltaY == 0) {
			return;
		}
		
		final int scrollY = getScrollY();

		// Already at the bound in the requested direction: no scroll and no listener call.
		if ((deltaY > 0 && scrollY == 0)
				|| (deltaY < 0 && scrollY == maxBounceOffset)) {
			return;
		}

		if (deltaY > 0) {
			if (scrollY + deltaY > 0) {
				deltaY = 0 - scrollY;
			}
		} else {
			if (scrollY + deltaY < maxBounceOffset) {
				deltaY = maxBounceOffset - scrollY;
			}

		}
		if (bounceListener != null) {
			bounceListener.onBounceScrolling(this, Math.abs(deltaY));
		}
		scrollBy(0, deltaY);
		invalidate();
	}

	/**
	 * Called by computeScroll for each animation frame; with limit -300, y = -350 becomes -300 and
	 * y = 5 becomes 0.
	 */
	private void clampScrollTo(int y) {
		if (y > 0) {
			y = 0;
		}
		scrollTo(0, (y < maxBounceOffset) ? maxBounceOffset : y);
		invalidate();
	}

	/**
	 * Starts a Scroller run from the current scrollY back to 0. A negative duration becomes
	 * |scrollY| / |maxBounceOffset| * 500 ms, at least 300: with limit -300, scrollY -150 gives
	 * 250 and so 300, while -300 gives 500.
	 */
	private void animateBack(int duration, boolean delay) {
		final int childCount = getChildCount();
		if (childCount == 0) {
			return;
		}

		int deltaY = getScrollY();
		if (bounceListener != null) {
			bounceListener.onBounceScrolled(this, deltaY);
		}

		if (duration < 0) {
			duration = (int) (((float) Math.abs(deltaY) / (float) Math
					.abs(maxBounceOffset)) * 500);
			if (duration < 300) {
				duration = 300;
			}
			scroller.startScroll(0, getScrollY(), 0, -deltaY, duration);
		} else {
			scroller.startScroll(0, getScrollY(), 0, -deltaY, duration);
		}

		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller == null) {
			return;
		}
		// computeScrollOffset turns false when the run ends, which stops the postInvalidate loop.
		if (scroller.computeScrollOffset()) {
			int newPosY = scroller.getCurrY();
			clampScrollTo(newPosY);
			postInvalidate();
		}
	}

	private boolean scrolled = false;//标记是否至少发生过 一次滑动

	@Override
	protected void dispatchDraw(Canvas canvas) {

		// The header is painted only while the content is scrolled away from the origin.
		if (headerBackground != null && getChildCount() > 0
				&& (getScrollY() != 0 || getScrollX() != 0)) {
			// then draw the headcontroller
			int headerTop = getChildAt(absListIndex).getTop();
			// Adds the pulled distance to the list child's top; the header is drawn only when that
			// sum plus top padding exceeds the padding, i.e. the sum is positive.
			if (getScrollY() < 0) {
			headerTop += -getScrollY();
			}
			int drawHeadY = headerTop + getPaddingTop();

			if (drawHeadY > getPaddingTop()) {
				// draw nothing when drawHeadY<=PaddingTop;
				Rect prevOut = headerBackground.getBounds();
				// Bounds are reset to the intrinsic size only when they differ, avoiding a
				// setBounds call each frame.
				if ((prevOut == null)
						|| (prevOut.width() != headerBackground
								.getIntrinsicWidth() || prevOut.height() != headerBackground
								.getIntrinsicHeight())) {
					headerBackground.setBounds(0, 0, headerBackground
							.getIntrinsicWidth(), headerBackground
							.getIntrinsicHeight());
				}
				canvas.save();
				// The canvas is in scrolled coordinates, so adding scrollY pins the image to the
				// visible top edge, then 10% of the height lower and centred horizontally; height
				// 800 gives 80 px.
				int defaultOffset = (int) (getHeight() * headerOffsetRatio);
				int offsetX = (getWidth() - headerBackground.getIntrinsicWidth()) / 2;
				canvas.translate(offsetX, getScrollY() + defaultOffset);
				headerBackground.draw(canvas);
				canvas.restore();

				if (shadowDrawable != null) {
					prevOut = shadowDrawable.getBounds();
					if ((prevOut == null)
							|| (prevOut.width() != this.getWidth() || prevOut
									.height() != shadowDrawable
									.getIntrinsicHeight())) {
						shadowDrawable.setBounds(0, 0, this.getWidth(),
								shadowDrawable.getIntrinsicHeight());
					}
					canvas.save();
					// The shadow spans the full width and ends at y = 0, the content's top edge,
					// so it shows in the gap only when pulled down.
					canvas.translate(0, -shadowDrawable.getIntrinsicHeight());
					shadowDrawable.draw(canvas);
					canvas.restore();
				}
			}
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
			super.onLayout(changed, left, top, right, bottom);
		// Recomputed on every layout; height 900 gives -300. Before the first layout it is 0, so
		// scrollContent cannot pull at all.
		maxBounceOffset = -getHeight() / 3 ;
		firstLayout = false;
	}
}
