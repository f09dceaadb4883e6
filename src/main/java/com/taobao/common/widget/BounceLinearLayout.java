/*
 * A vertical LinearLayout that scrolls its own content to show or hide the children stacked above
 * an embedded list, and lets the user pull past the top with resistance. dispatchTouchEvent finds
 * the touched child and feeds a GestureDetector. Once its onScroll decides the drag belongs to the
 * layout, the bouncing flag makes onInterceptTouchEvent take the gesture, and drags move scrollY
 * between minScrollY and maxScrollY. On release a Scroller animates to a resting point, which
 * computeScroll applies. onLayout recomputes both bounds and, after the first layout, posts a
 * delayed hide, while dispatchDraw paints an optional header drawable into the gap opened above
 * the content.
 */
package com.taobao.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.taobao.common.util.ResourceUtil;

/**
 * Children are addressed by listIndex: the list sits there, the header child at listIndex - 1 and
 * the child returned by getAboveChild at listIndex - 2.
 */
public class BounceLinearLayout extends LinearLayout {

	/**
	 * Snapshot taken in onDown so that onScroll can tell whether the list has scrolled since the
	 * finger went down.
	 */
	private int firstVisiblePos = 0;
	private int firstVisibleTop = 0;
	private boolean touching = false;
	private boolean initialScrolled = false;
	private boolean firstLayout = true;
	/**
	 * While true the layout owns the gesture, because onInterceptTouchEvent returns it; it is
	 * cleared only after the up or cancel event has been passed to super.
	 */
	private boolean bouncing = false;
	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	private final boolean fixedMode;
	
	/**
	 * minScrollY is negative (a third of the height, set in onLayout) and allows the elastic pull;
	 * maxScrollY is the header plus above-child height, the offset at which both are scrolled
	 * away.
	 */
	private int minScrollY = 0;
	private int maxScrollY = 0;
	
	private int aboveHeight = 0;
	private int headerHeight = 0;
	
	private Drawable headerBackground;
	/**
	 * Index of the list child, set by setAbsListViewHieght during an exact-height measure and left
	 * at 0 otherwise.
	 */
	private int listIndex = 0;

	private boolean moved;
	private float deltaY = 0;
	private float downY = 0;
	private float lastY = 0;
	private boolean bounceEnabled = true;

	protected final Handler handler;
	private OnBounceListener bounceListener;
	
	public void setDrawableHeaderBackgroud(Drawable d){
		headerBackground = d;
	}
	
	public void setDrawableHeaderBackgroud(int res){
		headerBackground = getContext().getResources().getDrawable(res);
	}
	
	public interface OnBounceListener{
		void onBounce(int dis, boolean isTop);
	}
	
	public void setOnBounceLinearLayoutListener(OnBounceListener listener){
		bounceListener = listener;
	}
	
	public BounceLinearLayout(Context context) {
		super(context);
		this.fixedMode = false;
		// Message 1 hides the header; onLayout posts it and touch down, hideHeader and
		// setBounceEnabled(false) remove it.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					hideHeader();
					break;
				}
			}
		};
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
					public boolean onDown(MotionEvent e) {
						moved = false;
						// Records where the list stands at touch down; for any other target, the
						// previous snapshot is kept.
						if (scrollTarget instanceof AbsListView) {
							final int childCount = ((AbsListView)scrollTarget).getChildCount();
							firstVisiblePos = ((AbsListView)scrollTarget).getFirstVisiblePosition();
							if (childCount > 0) {
								final View child = ((AbsListView)scrollTarget).getChildAt(0);
								firstVisibleTop = child.getTop();
							}
						}
						return false;
					}
					public void onShowPress(MotionEvent e) {
						return;
					}
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
						boolean ret = false;
						if (!moved) {
							moved = true;
						}
						if (bouncing) {
							// The cast binds before the division, so distanceY 7.8 becomes 7 and
							// then 3; content moves at half the finger speed.
							dragBy((int) distanceY / 2);
						} else {
							final boolean scrollingX = (Math.abs(distanceX) > Math.abs(distanceY));
							// Mostly horizontal drags over a FrameLayout child are left to that
							// child.
							if ((scrollTarget instanceof FrameLayout) && scrollingX) {
								return false;
							}
							int scrolly = getScrollY();
							// Below maxScrollY the header or above child is still partly on
							// screen, so any drag here is taken over at once.
							if (scrolly < maxScrollY) {
								startBounce();
							} else {
								// A negative distanceY means the finger moves down. ret is true
								// only if the list is at position 0, unchanged since onDown, and
								// its first child's top has reached the padding top;
								// dispatchTouchEvent then starts the bounce.
								if (distanceY < 0 && scrollTarget instanceof AbsListView) {
									final int childCount = ((AbsListView)scrollTarget).getChildCount();
									final int position = ((AbsListView)scrollTarget).getFirstVisiblePosition();
									int firstVisibleTop = 0;
									if (childCount > 0) {
										final View child = ((AbsListView)scrollTarget).getChildAt(0);
										firstVisibleTop = child.getTop();
									}
									if (position == firstVisiblePos
											&& firstVisibleTop == BounceLinearLayout.this.firstVisibleTop
											&& position == 0) {
										// An empty list counts as scrolled to the top.
										if (childCount == 0) {
											ret = true;
										} else {
											final View child = ((AbsListView)scrollTarget).getChildAt(0);
											if (child != null && child.getTop() >= ((AbsListView)scrollTarget).getPaddingTop()) {
												ret = true;
											}
										}
									}
								}
							}
						}
						return ret;
					}
					public void onLongPress(MotionEvent e) {
					}
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						return false;
					}
						});
		scroller = new Scroller(getContext());
	}


	public BounceLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.fixedMode = false;
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						hideHeader();
						break;
				}
			}
		};
		// Same gesture logic as the single-argument constructor; a change to one copy must be made
		// to both.
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
					public boolean onDown(MotionEvent e) {
						moved = false;
						if (scrollTarget instanceof AbsListView) {
							final int childCount = ((AbsListView)scrollTarget).getChildCount();
							firstVisiblePos = ((AbsListView)scrollTarget).getFirstVisiblePosition();
							if (childCount > 0) {
								final View child = ((AbsListView)scrollTarget).getChildAt(0);
								firstVisibleTop = child.getTop();
							}
						}
						return false;
					}
					public void onShowPress(MotionEvent e) {
						return;
					}
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
						boolean ret = false;
						if (!moved) {
							moved = true;
						}
						if (bouncing) {
							dragBy((int) distanceY / 2);
						} else {
							final boolean scrollingX = (Math.abs(distanceX) > Math.abs(distanceY));
							if ((scrollTarget instanceof FrameLayout) && scrollingX) {
								return false;
							}
							int scrolly = getScrollY();
							if (scrolly < maxScrollY) {
								startBounce();
							} else {
								if (distanceY < 0 && scrollTarget instanceof AbsListView) {
									final int childCount = ((AbsListView)scrollTarget).getChildCount();
									final int position = ((AbsListView)scrollTarget).getFirstVisiblePosition();
									int firstVisibleTop = 0;
									if (childCount > 0) {
										final View child = ((AbsListView)scrollTarget).getChildAt(0);
										firstVisibleTop = child.getTop();
									}
									if (position == firstVisiblePos
											&& firstVisibleTop == BounceLinearLayout.this.firstVisibleTop
											&& position == 0) {
										if (childCount == 0) {
											ret = true;
										} else {
											final View child = ((AbsListView)scrollTarget).getChildAt(0);
											if (child != null && child.getTop() >= ((AbsListView)scrollTarget).getPaddingTop()) {
												ret = true;
											}
										}
									}
								}
							}
						}
						return ret;
					}
					public void onLongPress(MotionEvent e) {
					}
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						return false;
					}
		});
		scroller = new Scroller(getContext());
		// The styleable array and index are looked up by name, and the header drawable is read
		// only when that lookup yields an array.
		int[] aryStyle = ResourceUtil.getStyleableArray(context, "BounceLinearLayout");
		if(aryStyle != null){
			TypedArray array = context.obtainStyledAttributes(attrs, aryStyle);
			headerBackground = array.getDrawable(ResourceUtil.getStyleableIndex(context, "BounceLinearLayout_headerBacground"));
			array.recycle();
		}
	}
	
	@Override
	public void offsetTopAndBottom(int offset) {
		super.offsetTopAndBottom(offset);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Only an exact height is copied to the list, so the list can fill the whole viewport once
		// everything above it is scrolled off.
		if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY){
			setAbsListViewHieght(heightSize);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void setAbsListViewHieght(int hieght){
		// Runs only with two or more children and sizes just the first AbsListView, before
		// super.onMeasure reads its layout params.
		if(this.getChildCount() >= 2){
			for(int i=0;i<this.getChildCount();i++){
				final View child = getChildAt(i);
				if((child instanceof AbsListView)){
					LayoutParams lp = (LayoutParams) child.getLayoutParams();
					lp.height = hieght;
					listIndex = i;
					break;
				}		
			}
		}
	}
	

	
	private View scrollTarget;

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (!touching) {
				touching = true;
			}
			// A new touch cancels the pending auto-hide and stops any running animation, so the
			// content stays where the finger caught it.
			handler.removeMessages(1);
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			final float x = ev.getX(), y = ev.getY();
			// Children are offset by the scroll, so the hit test adds scrollX/scrollY, and it
			// walks in reverse so the child drawn last wins.
			final float scrolledXFloat = x + getScrollX();
			final float scrolledYFloat = y + getScrollY();
			final int scrolledXInt = (int) scrolledXFloat;
			final int scrolledYInt = (int) scrolledYFloat;
			final Rect frame = new Rect();
			final int count = getChildCount();
			lastY =  y;
			downY = y;
			for (int i = count - 1; i >= 0; i--) {
				final View child = getChildAt(i);
				child.getHitRect(frame);
				if (frame.contains(scrolledXInt, scrolledYInt)) {
					scrollTarget = child;
					break;
				}
			}
		}
		else if(ev.getAction() == MotionEvent.ACTION_MOVE){
			deltaY = ev.getY() - lastY;
			lastY = ev.getY();
		}
		else if (ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
			if (bouncing) {
				// A negative dis means the finger ended above where it started; like a touch with
				// no scroll, this just springs back.
				final float dis = lastY - downY;
				if (!moved || dis < 0) {
					animateBack(-1, false, false);
				} else {
					if(scrollTarget instanceof  AbsListView){
						int scrolly = getScrollY();
						// top is the header's top. For example, if the above child (200 high)
						// starts at 0 and scrollY is 80, dis1 = 120 visible pixels and dis3 = 80,
						// so animateScroll brings scrollY back to 0 and shows the above child in
						// full.
						int top =  scrollTarget.getTop() - (listIndex > 0 ? getChildAt(listIndex - 1).getHeight() : 0);
						int dis1 = top - scrolly;
						View aboveChild = getAboveChild();
						if(dis1 > 0 && aboveChild != null){
							final int aboveHeight = aboveChild.getHeight();
							int aboveBottom = aboveChild.getBottom() ;
							if(aboveBottom - scrolly > 0){
								int dis3 = aboveHeight - dis1;
								if(dis3 > 0){
									animateScroll(500, dis3);
								}
								else{
									animateBack(-1, false, true);
								}
							}
						}
					}
					else{
						animateBack(-1, false, true);
					}
				}
			}
			touching = false;
		}
		// A true result from onScroll means a pull-down at the list's top, which turns bouncing on
		// for the rest of the gesture.
		if (gestureDetector.onTouchEvent(ev) && !bouncing) {
			startBounce();
		}
		// bouncing is reset only after super has handled the up or cancel, so that event is still
		// intercepted.
		boolean ret = super.dispatchTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
			bouncing = false;
		}
		return ret;
	}

	private void startBounce() {
		bouncing = true;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return bouncing;
	}

	private void dragBy(int deltaY) {
		if (getChildCount() == 0 || deltaY == 0) {
			return;
		}
		int scrolly = getScrollY();
		// Moves are clamped to the range: with scrollY 10, maxScrollY 100 and deltaY 120, the step
		// is cut to 90.
		if ((deltaY > 0 && scrolly == maxScrollY) || (deltaY < 0 && scrolly == minScrollY)) {
			return;
		}
		if (deltaY > 0) {
			if (scrolly + deltaY > maxScrollY) {
				deltaY = maxScrollY - scrolly;
			}
		} else {
			if (scrolly + deltaY < minScrollY) {
				deltaY = minScrollY - scrolly;
			}
		}
		scrollBy(0, deltaY);
		invalidate();
	}

	private void scrollToBounded(int scrollY) {
		if (scrollY > maxScrollY) {
			scrollY = maxScrollY;
		}
		if (scrollY < minScrollY) {
			scrollY = minScrollY;
		}
		scrollTo(0, scrollY);
		invalidate();
	}

	/**
	 * The target is 0 with one child. Otherwise it is maxScrollY when hiding or when scrollY is
	 * positive, and 0 when scrollY is zero or negative; the Scroller moves by -delta to reach it.
	 */
	private void animateBack(int duration, boolean hideHeaderView, boolean listener) {
		final int count = getChildCount();
		if (count == 0) {
			return;
		}
		int delta = 0;
		if (count == 1) {
			delta = getScrollY();
		} else {
			if (hideHeaderView) {
				delta = -(maxScrollY - getScrollY());
			} else {
				if (getScrollY() > 0) {
					delta = -(maxScrollY - getScrollY());
				} else {
					delta = getScrollY();
				}
			}
		}
		if (delta == 0) {
			return;
		}
		if (duration < 0) {
			// The duration scales with distance relative to the pull range: with minScrollY -300,
			// a delta of 600 takes 1000 ms, while 150 gives 250, raised to the 300 ms floor.
			duration = (int) ((float) Math.abs(delta) / Math.abs(minScrollY) * 500);
			if (duration < 300) {
				duration = 300;
			}
		}
		scroller.startScroll(0, getScrollY(), 0, -delta, duration);
		if (bounceListener != null && touching && listener) {
			// The listener fires only for a release during touch, when the caller asks for it and
			// the travel is at least half the pull range (150 px when minScrollY is -300).
			if (Math.abs(delta) >= Math.abs(minScrollY) / 2) {
				bounceListener.onBounce(delta, hideHeaderView);
			}
		}
		invalidate();
	}
	
	private void animateScroll(int duration, int delatY){
		if (duration < 0) {
			duration = (int) ((float) Math.abs(delatY) / Math.abs(minScrollY) * 500);
			if (duration < 300) {
				duration = 300;
			}
		}
		// Unlike animateBack, the caller chooses the distance; a negative duration is scaled the
		// same way.
		scroller.startScroll(0, getScrollY(), 0, -delatY, duration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller != null) {
			// Each frame takes the Scroller's position, clamps it into the range and requests
			// another frame until the animation finishes.
			if (scroller.computeScrollOffset()) {
				int newPosY = scroller.getCurrY();
				scrollToBounded(newPosY);
				postInvalidate();
			}
		}

	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if(headerBackground != null && getChildCount() > 0){
			// The header area ends at the above child's top, or the list's top if there is none,
			// and grows by the overscroll when scrollY is negative; nothing is drawn unless that
			// top is positive.
			final View listChild = getChildAt(listIndex);
			int top = listChild.getTop();
			final View above = getAboveChild();
			if(above != null){
				top = above.getTop();
			}
			if(getScrollY() < 0){
				top = top + -getScrollY();
			}
			final int headerHeight = getPaddingTop() + top;
			if(headerHeight > getPaddingTop()){
				final int width = headerBackground.getIntrinsicWidth();
				final int hight = headerBackground.getIntrinsicHeight();
				canvas.save();
				int detal = 0;
				int measureHeight = hight;
				if(headerBackground instanceof BitmapDrawable){
					// A bitmap is scaled to the view width, e.g. 720x360 at width 1080 gives 540,
					// and then shifted by half the overflow: with headerHeight 300, detal = -120,
					// centring it vertically.
					measureHeight = getWidth() * hight / width;
					detal = - (measureHeight - headerHeight) / 2;
					if(getScrollY() < 0){
						canvas.translate(0, getScrollY() + detal);
					}
					else{
						canvas.translate(0, detal);
					}
					Rect rect = new Rect(0, -detal - getPaddingTop(), getWidth(), -detal - getPaddingTop() + top);
					canvas.clipRect(rect);
				}
				else if(headerBackground instanceof NinePatchDrawable){
					// A nine-patch stretches to fill a taller area; otherwise it is shifted up so
					// its bottom meets the header edge.
					if(headerHeight > measureHeight){
						measureHeight = headerHeight;
						detal = 0;
					}
					else{
						detal = headerHeight - measureHeight;
					}
					if(getScrollY() < 0){
						canvas.translate(0, getScrollY() + detal);
					}
					else{
						canvas.translate(0, detal);
					}
				}
				final Rect rectBounds = headerBackground.getBounds();
				// Bounds are reset only when the size has changed.
				if(rectBounds == null || rectBounds.width() != getWidth() || rectBounds.height() != measureHeight){
					headerBackground.setBounds(0, 0, getWidth(), measureHeight);
				}
				headerBackground.draw(canvas);
				canvas.restore();
			}
		}
		// The background is drawn before the children, so they paint over it.
		super.dispatchDraw(canvas);
	}
	
	/**
	 * bounceEnabled only controls whether the first layout schedules the auto-hide; disabling also
	 * drops one already pending.
	 */
	public void setBounceEnabled(boolean enable) {
		bounceEnabled = enable;
		if (!enable) {
			handler.removeMessages(1);
		}
	}

	public void hideHeader() {
		handler.removeMessages(1);
		animateBack(-1, true, false);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		int oldlastTop = 0;
		// The last child's top before layout is kept so that a jump from 0 to a positive top can
		// be detected afterwards.
		if (count > 1) {
			oldlastTop = getChildAt(count-1).getTop(); 
		}
		super.onLayout(changed, l, t, r, b);
		if(count > 1){
			View aboveChild = getAboveChild();
			if(aboveChild != null){
				aboveHeight = aboveChild.getHeight();
				headerHeight = getChildAt(listIndex - 1).getHeight();
				// Bounds are updated only when an above child exists; otherwise maxScrollY keeps
				// its last value.
				maxScrollY = headerHeight + aboveHeight;
			}
		}
		// For example, a height of 900 gives minScrollY -300.
		minScrollY = -getHeight() / 3;
		if (firstLayout) {
			// hide the header automatically shortly after the first layout
			if (bounceEnabled && count > 1) {
				handler.sendEmptyMessageDelayed(1, 2000);
			}
			firstLayout = false;
		} 
		else {
			// Later layouts adjust the scroll only while no finger is down.
			if (count > 1 && !touching) {
				final int lastTop = getChildAt(count - 1).getTop();
				final int scrolly = getScrollY();
				if ((lastTop == 0) && scrolly > 0) {
					scrollTo(0, 0);
				}
				// When content appears above the last child (its top goes from 0 to positive), a
				// list at position 0 is shown from the top, but only once, and otherwise the
				// layout scrolls by the new top so the list keeps its place. The cast requires the
				// child at listIndex to be an AbsListView.
				if (oldlastTop == 0 && lastTop > 0 && scrolly != lastTop) {
					final AbsListView childListView = ((AbsListView)getChildAt(listIndex));
					final int firstIndex = childListView.getFirstVisiblePosition();
					if (firstIndex == 0){
						if(!initialScrolled){
							initialScrolled = true;
							scrollTo(0, 0);
						}
					}
					else {
						scrollTo(0, lastTop);
					}
				}
			}
		}
	}
	
	private View getAboveChild(){
					 // The child two places before the list, or null when the list is the first
					 // child.
					 return listIndex == 0 ? null : getChildAt(listIndex - 2);
	}
}
