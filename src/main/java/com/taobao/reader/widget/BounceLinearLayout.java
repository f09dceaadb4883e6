/*
 * A vertical LinearLayout that lets the list child be dragged past its limits by scrolling the
 * whole layout, then animates it back with a Scroller. Children above the list form a header that
 * a scroll offset of up to mMaxPositiveScrollY hides. Negative offsets down to mMaxNegativeScrollY
 * give the stretched pull-down. dispatchTouchEvent records the touched child and finger positions
 * and feeds the GestureDetector. Its onScroll decides when to take the gesture by setting
 * mInterceptTouchEvent, which onInterceptTouchEvent reports, and then scrolls this layout. On
 * release the layout bounces or snaps, and the flag is cleared. onLayout derives the scroll limits
 * and schedules the delayed auto-hide, computeScroll drives the animation, and dispatchDraw paints
 * a header background into the gap above the header.
 */
package com.taobao.reader.widget;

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

import com.taobao.reader.R;

/**
 * 弹性列表View
 */
public class BounceLinearLayout extends LinearLayout {
	/**
	 * 当bounce的时候，背景动画时间，单位毫秒
	 */
	private static final int ANIMATION_SCREEN_SET_DURATION_MILLIS = 500;

	/**
	 * 自动隐藏头部
	 */
	private static final int MSG_AOTOHIDE_HEADERVIEW = 1;

	/**
	 * 头部背景
	 */
	private Drawable mDrawableHeaderBackgroud;

	/**
	 * 当前触摸的子View
	 */
	private View mMotionTarget;

	/**
	 * 当次触摸滚动的第一个表行
	 */
    private int mFirstPosition = 0;
    /**
     * Top pixel of the list's first visible child at touch-down; onScroll compares it with the
     * current top to tell whether the list has scrolled itself during this gesture.
     */
    private int mFirstPositionY = 0;
    
    /**
     * 是否已经触摸过了
     */
    private boolean mIsTouched = false;

    /**
     * 在第一次回弹时，自动滚动过了
     */
    private boolean mIsAutoScrollYed = false;
    
    /**
     * 第一次Layout，用来判断是否需要自动隐藏头部
     */
    private boolean mFirstLayout = true;
    
    /**
     * 拦截触摸消息
     */
    private boolean mInterceptTouchEvent = false;
    
    /**
     * 是否是平动(不动子View，只动这个FrameLayout，需要FrameLayout的高为Fill Parent，并把应有的Margin给FrameLayout的第一个子View)
     */
    private final boolean mMoveChild = false;

    /**
     * 是否正在移动
     */
    private boolean mMoved;

    /**
     * 向下移动距离
     */
    private int mMaxNegativeScrollY = 0;
    
    /**
     * 向上移动距离
     */
    private int mMaxPositiveScrollY = 0;

    /**
     * 自动滚动高度
     */
    private int mAutoScollHeight = 0;

	/**
	 * 书架高度
	 */
    private int mBookNavHeight = 0;
    
    /**
     * 列表在父控件的序号
     */
    private int mAbsListViewIndex = 0;
    
    /**
     * 拖动时的移动距离
     */
    private float mMovedYDistance = 0.0f;
    
    /**
     * 下按的位置
     */
    private float mDownYPosition = 0.0f;
    
    /**
     * 上一次位置
     */
    private float mLastYPosition = 0.0f;

    /**
     * 滚屏动画播发器
     */
    private final Scroller mScroller;

    /**
     * 标识是否做自动隐藏
     */
    private boolean mEnableAutoHideHeadView = true;
    
    /**
     * 消息处理器
     */
    protected final Handler mHandler = new Handler() {
        // The only message handled is the delayed auto-hide that onLayout posts and that a
        // touch-down or enableAutoHideHeadView(false) cancels.
        public void handleMessage(Message msg) {
        	switch (msg.what) {
    			case MSG_AOTOHIDE_HEADERVIEW:
    				hideHeadView();
    				break;
        	}
        }
    };

	private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		// Snapshots the list's first visible position and top pixel so onScroll can later tell
		// whether the list has moved on its own.
		public boolean onDown(MotionEvent e) {
			mMoved = false;
			if (mMotionTarget instanceof AbsListView) {
				int count = ((AbsListView) mMotionTarget).getChildCount();
				mFirstPosition = ((AbsListView) mMotionTarget).getFirstVisiblePosition();
				if (count > 0) {
					View firstView = ((AbsListView) mMotionTarget).getChildAt(0);
					mFirstPositionY = firstView.getTop();
				}
			}
			return false;
		}
		public void onShowPress(MotionEvent e) {
		}
		// A true result makes mGestureDetector.onTouchEvent true, and dispatchTouchEvent then
		// starts intercepting. While the header is partly shown, every vertical scroll is taken.
		// Once it is fully hidden, a downward pull is taken only if the list has not moved since
		// the touch-down and sits at its very top. After interception starts, (int) distanceY / 2
		// casts before dividing, so 7.8 px of finger travel scrolls 3 px, a damped drag.
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!mMoved) {
				mMoved = true;
			}
			if (!mInterceptTouchEvent) {
	            boolean scrollHorizontal = false;
	            if (Math.abs(distanceX) > Math.abs(distanceY)) {
	                scrollHorizontal = true;
	            }
	            // Nothing is taken over while the list child is missing or not visible.
	            View v = getChildAt(mAbsListViewIndex);
	            if (null == v || v.getVisibility() != View.VISIBLE)
	                return false;
	            // Horizontal drags over a FrameLayout child are left to that child.
	            if ((mMotionTarget instanceof FrameLayout) && scrollHorizontal) {
	                return false;
	            }
	            
	            int scrollY = getScrollY();
	            // scrollY below mMaxPositiveScrollY means part of the header is still on screen.
	            if (scrollY < mMaxPositiveScrollY) {
	                interceptChildTouch();
	            } else {
	                if (distanceY < 0 && mMotionTarget instanceof AbsListView) {
	        			int count = ((AbsListView) mMotionTarget).getChildCount();
	        			int m = ((AbsListView) mMotionTarget).getFirstVisiblePosition();
	        			int top = 0;
        				if (count > 0) {
        					View firstView = ((AbsListView) mMotionTarget).getChildAt(0);
        					top = firstView.getTop();
        				}
	        			// The list scrolled itself since the touch-down, so it keeps the gesture.
	        			if (m != mFirstPosition || top != mFirstPositionY) {
	        				return false;
	        			}
	        			if (m == 0) {
	        				// An empty list counts as being at its top.
	        				if (count == 0) {
	        					return true;
	        				}
        					View firstView = ((AbsListView) mMotionTarget).getChildAt(0);
        					return null != firstView && firstView.getTop() >= mMotionTarget.getPaddingTop();
	        			}
	                }
	            }
			} else {
				scroll((int) distanceY / 2);
			}
			return false;
		}
		public void onLongPress(MotionEvent e) {
		}
    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    		return false;
		}
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
    };
    
    /**
     * 手势识别
     */
    private final GestureDetector mGestureDetector = new GestureDetector(getContext(), gestureListener);
    
    /**
     * bouncey is the destination distance computed in bounceToTop, and direction is the hide flag
     * passed to it.
     */
    public interface OnBounceLinearLayoutListener {
        void onBounceToTop(int bouncey, boolean direction);
    }

    /**
     * 回弹监听接口
     */
    private OnBounceLinearLayoutListener mOnBounceLinearLayoutListener;

    public BounceLinearLayout(Context context) {
        super(context);
        mScroller = new Scroller(getContext());
    }

    public BounceLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(getContext());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BounceLinearLayout);
            // Optional header background from XML; without it dispatchDraw draws no header.
            mDrawableHeaderBackgroud = a.getDrawable(R.styleable.BounceLinearLayout_headerBacground);
            a.recycle();
        }
    }

    /**
     * 设置头部背景
     */
    public void setDrawableHeaderBackgroud(Drawable drawable) {
    	mDrawableHeaderBackgroud = drawable;
    }

    /**
     * 设置头部背景
     */
    public void setDrawableHeaderBackgroud(int resourceId) {
    	mDrawableHeaderBackgroud = getContext().getResources().getDrawable(resourceId);
    }    

    /**
     * 设置监听器
     */
    public void setOnBounceLinearLayoutListener(OnBounceLinearLayoutListener listener) {
        mOnBounceLinearLayoutListener = listener;
    }
    
    /**
     * 实现代码
     */
    public void offsetTopAndBottom (int offset) {
    	super.offsetTopAndBottom(offset);
    }

    /**
     * 重载代码
     *
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an exact height the list is measured at the layout's full height, so the children
		// above it plus the list are taller than the layout and the extra height is reached by
		// scrolling.
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int height_mode = MeasureSpec.getMode(heightMeasureSpec);
		if (height_mode == MeasureSpec.EXACTLY) {
			setAbsListViewHieght(heightSize);
		}
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 将列表子View设成父控件的高度，当父控件的高度为确定值的时候
     * @param heightSize 父控件高度
     */
	private void setAbsListViewHieght(int heightSize) {
		// Only the first AbsListView found is used, and its LayoutParams are changed in place;
		// with fewer than two children mAbsListViewIndex keeps its old value.
		if (getChildCount() >= 2) {
			for(int i=0;i<getChildCount();i++) {
				View child = getChildAt(i);
				if (child instanceof AbsListView) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
					lp.height = heightSize;
					mAbsListViewIndex = i;
					break;
				}
			}
		}
	}

	/**
	 * 触摸事件分发
	 * 
	 * @param ev 触摸消息实体
	 */
    public boolean dispatchTouchEvent (MotionEvent ev) {
    	// A new touch cancels the pending auto-hide and stops any running bounce so the finger
    	// takes over at the current offset.
    	if (ev.getAction() == MotionEvent.ACTION_DOWN) {

    		if (!mIsTouched)
    			mIsTouched = true;
    		
			mHandler.removeMessages(MSG_AOTOHIDE_HEADERVIEW);

    		if (!mScroller.isFinished()) {
    			mScroller.abortAnimation();
    		}

        	final float xf = ev.getX();
        	final float yf = ev.getY();
        	// Child hit rects are in this layout's content coordinates, so the touch point is
        	// shifted by the scroll before testing; children are tried from last to first.
        	final float scrollXf = xf + getScrollX();
        	final float scrollYf = yf + getScrollY();
        	final int scrollX = (int) scrollXf;
        	final int scrollY = (int) scrollYf;
        	final Rect frame = new Rect();
        	final int count = getChildCount();
        	mLastYPosition = yf;
        	mDownYPosition = yf;
        	for (int i = count - 1; i >= 0; i--) {
        		final View child = getChildAt(i);
        		child.getHitRect(frame);
        		if (frame.contains(scrollX, scrollY)) {
        			mMotionTarget = child;
        			break;
        		}
        	}
    	} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
    		mMovedYDistance = ev.getY() - mLastYPosition;
    		mLastYPosition = ev.getY();
    	} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			if (mInterceptTouchEvent) {
				// A negative value means the finger ended above where it went down, i.e. a drag
				// upward.
				float dis = mLastYPosition - mDownYPosition;
    			if (!mMoved || dis < 0) {
    				// bounceToTop without hide animates to mMaxPositiveScrollY when scrollY is
    				// positive, otherwise back to 0.
    				bounceToTop(-1, false, false);
    			} else {
    				if (mMotionTarget instanceof AbsListView) {
    					// The result is the list's top below the child directly before it, if any,
    					// corrected for the current scroll.
    					View prevView = getChildAt(mAbsListViewIndex-1);
    					// Worked case: header 200 px, nav 50 px, list top 250, scrollY 150 gives
    					// top = 250-50-150 = 50, so 50 px of header still shows.
    					int top = mMotionTarget.getTop() - (prevView != null ? prevView.getHeight() : 0);
    					top = top - getScrollY();
    					View aboveView = getAboveChild();
    					if (top > 0 && aboveView!=null) {
    						final int height = aboveView.getHeight();
    						final int bottom = aboveView.getBottom() - getScrollY();
    						if (bottom > 0) {
    							// Continuing the case: 200-50 = 150 still hidden, so the layout
    							// scrolls by -150 back to scrollY 0 and shows the whole header.
    							top = height - top;
    							if (top > 0) {
    								startScroll(ANIMATION_SCREEN_SET_DURATION_MILLIS, top);
    							} else {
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
		// Only onScroll can return true, so a gesture is taken over once a scroll qualifies.
		if (mGestureDetector.onTouchEvent(ev)) {
			if (!mInterceptTouchEvent)
				interceptChildTouch();
		}
		boolean ret = super.dispatchTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// The flag is cleared after super has dispatched the up or cancel, so that last event
			// is still intercepted and the next gesture starts undecided.
			mInterceptTouchEvent = false;
		}
		return ret;
	}

    /**
     * 此次手势，拦截列表的消息
     */
	private void interceptChildTouch() {
		mInterceptTouchEvent = true;
	}

	/**
	 * 实现代码
	 */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once true, the child being touched gets a cancel and later events stop reaching it;
        // dispatchTouchEvent still feeds them to the gesture detector, which keeps scrolling the
        // layout.
        return mInterceptTouchEvent;
    }

    /**
     * 滚动Y的高度
     * 
     * @param y 滚动高度
     */
    private void scroll(final int y) {
        final int count = getChildCount();
    	if (count == 0)
    		return;
		if (y == 0) {
			return;
		}
        int scrollYY = getScrollY();
        if (y > 0 && scrollYY == mMaxPositiveScrollY) {
            return;
        } else if (y < 0 && scrollYY == mMaxNegativeScrollY) {
            return;
        }
        if (y > 0) {
            if (scrollYY + y > mMaxPositiveScrollY) {
                scrollYY = mMaxPositiveScrollY - scrollYY;
            } else {
                scrollYY = y;
            }
        } else {
            if (scrollYY + y < mMaxNegativeScrollY) {
                scrollYY = mMaxNegativeScrollY - scrollYY;
            } else {
                scrollYY = y;
            }
        }
        scrollBy(0, scrollYY);
        invalidate();
    }
    
    /**
     * 滚动上面那个View
     * @param y 滚动高度
     */
    private void moveTopChild(final int y) {
    	int count = getChildCount();
		if (count > 1) {
			for (int i = 0; i < count - 1; i++) {
				View child = getChildAt(i);
				child.scrollBy(0, y);
			}
		}
    }
    
    /**
     * 上滚消失上面那个View
     */
    private void resetTopChild() {
    	int count = getChildCount();
		if (count > 1) {
			for (int i = 0; i < count - 1; i++) {
				View child = getChildAt(i);
				child.scrollBy(0, -getScrollY());
			}
		}
    }

    /**
     * 滚动Y的高度
     * @param y 滚动高度
     */
    private void scrollTo(final int y) {
        int newY = y;
        if (newY > mMaxPositiveScrollY) {
            newY = mMaxPositiveScrollY;
        }
        if (newY < mMaxNegativeScrollY) {
            newY = mMaxNegativeScrollY;
        }
        scrollTo(0, newY);
        invalidate();
    }

    /**
     * 回弹到顶部
     * @param duration 动画时间
     * @param hide 是否隐藏
     * @param fireEvent 是否发送事件
     */
    private void bounceToTop(int duration, boolean hide, boolean fireEvent) {
        final int count = getChildCount();
        if (count == 0) {
            return;
        }
        int destinationY = 0;
        if (count == 1) {
            destinationY = getScrollY();
        } else {
            if (hide) {
                destinationY = -(mMaxPositiveScrollY - getScrollY());
            } else {
                if (getScrollY() > 0) {
                    destinationY = -(mMaxPositiveScrollY - getScrollY());
                } else {
                    destinationY = getScrollY();
                }
            }
        }
        if (destinationY == 0) {
            return;
        }
        if (duration < 0) {
            float scale = (float) Math.abs(destinationY) / (float) Math.abs(mMaxNegativeScrollY);
            duration = (int) (scale * ANIMATION_SCREEN_SET_DURATION_MILLIS);
            if (duration < 300){
                duration = 300;
            }
        	mScroller.startScroll(0, getScrollY(), 0, -destinationY, duration);
        } else {
        	mScroller.startScroll(0, getScrollY(), 0, -destinationY, duration);
        }
        // The listener hears only of bounces that start while a touch is active, that ask to fire,
        // and that cover at least half of the pull-down range. The release path calls this before
        // mIsTouched is cleared.
        if (mOnBounceLinearLayoutListener != null && mIsTouched) {
            if (fireEvent && Math.abs(destinationY) >= Math.abs(mMaxNegativeScrollY) / 2) {
                mOnBounceLinearLayoutListener.onBounceToTop(destinationY, hide);
            }
        }
        invalidate();
    }

    /**
     * 滚到某个高度
     * @param duration 动画时间
     * @param top 高度
     */
    private void startScroll(int duration, int top) {
        if (duration < 0) {
            float scale = (float) Math.abs(top) / (float) Math.abs(mMaxNegativeScrollY);
            duration = (int) (scale * ANIMATION_SCREEN_SET_DURATION_MILLIS);
            if (duration < 300){
                duration = 300;
            }
        	mScroller.startScroll(0, getScrollY(), 0, -top, duration);
        } else {
        	mScroller.startScroll(0, getScrollY(), 0, -top, duration);
        }
    	invalidate();
    }
    
    /**
     * 计算当前第几个位置
     */
    public void computeScroll() {
        // Called on each redraw while the Scroller runs; each step is clamped, and postInvalidate
        // asks for the next frame until the animation finishes.
        if (mScroller != null && mScroller.computeScrollOffset()) {
        	int newPosY = mScroller.getCurrY();
			scrollTo(newPosY);
			postInvalidate();
        }
    }
    
    /**
     * 绘制子类
     */
	protected void dispatchDraw(Canvas canvas) {
		// Paints the header background before the children into the gap above the header, or above
		// the list when there is no header; the gap grows by the pull-down distance while scrollY
		// is negative.
		if (mDrawableHeaderBackgroud != null && getChildCount() > 0) {
			int childTop = getChildAt(mAbsListViewIndex).getTop();
			View aboveView = getAboveChild();
			if (aboveView != null) {
				childTop = aboveView.getTop();
			}
			if (getScrollY() < 0) {
				childTop = childTop + -getScrollY();
			}
			int h = getPaddingTop() + childTop;
			if (h > getPaddingTop()) {
				final int bgWidth = mDrawableHeaderBackgroud.getIntrinsicWidth();
				int bgHeight = mDrawableHeaderBackgroud.getIntrinsicHeight();
				
	        	canvas.save();
				if (mDrawableHeaderBackgroud instanceof BitmapDrawable) {
					// A bitmap is scaled to the full width keeping its aspect ratio and centred on
					// the gap. For example width 480, an intrinsic 240 x 100 size and a gap of h =
					// 80 give bgHeight 200 and detal -60, and the clip shows only the middle band.
					bgHeight = getWidth() * bgHeight / bgWidth;
					int detal = -(bgHeight - h) / 2;
					if (getScrollY() < 0) {
						canvas.translate(0, getScrollY() + detal);
					} else {
						canvas.translate(0, detal);
					}
					Rect rect = new Rect();
					rect.left = 0;
					rect.top = -detal - getPaddingTop();
					rect.right = getWidth();
					rect.bottom = rect.top + childTop;
					canvas.clipRect(rect);
				} else if (mDrawableHeaderBackgroud instanceof NinePatchDrawable) {
					
					int detal = 0;
					// A nine-patch is stretched to fill a gap taller than itself; otherwise it is
					// shifted up so its bottom edge lines up with the bottom of the gap.
					if (h > bgHeight) {
						detal = 0;
						bgHeight = h;
					} else {
						detal = h - bgHeight;
					}
					if (getScrollY() < 0) {
						canvas.translate(0, getScrollY() + detal);
					} else {
						canvas.translate(0, detal);
					}
				}

				Rect rectBounds = mDrawableHeaderBackgroud.getBounds();
				// Bounds are reset only when the width or derived height changes.
				if (rectBounds == null || rectBounds.width() != getWidth() || rectBounds.height() != bgHeight) {
					mDrawableHeaderBackgroud.setBounds(0, 0, getWidth(), bgHeight);
				}
				mDrawableHeaderBackgroud.draw(canvas);
				canvas.restore();
			}
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * 设置是否设置自隐藏头部
	 */
	public void enableAutoHideHeadView(boolean yes) {
		// Disabling cancels a pending auto-hide; enabling does not schedule one.
		mEnableAutoHideHeadView = yes;
		if (!mEnableAutoHideHeadView) {
			mHandler.removeMessages(MSG_AOTOHIDE_HEADERVIEW);
		}
	}

	/**
	 * 踢出头部视图
	 */
	public void hideHeadView() {
		// Animates the scroll to mMaxPositiveScrollY so the header slides out, with a duration
		// derived from the distance.
		mHandler.removeMessages(MSG_AOTOHIDE_HEADERVIEW);
		bounceToTop(-1, true, false);
	}

	/**
	 * 重载方法，主要是调整自滚的高，列表拉至底部
	 */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	// The second-to-last child's top is read before super lays it out, so a change of position
    	// can be detected after layout.
    	int count = getChildCount();
    	int preLastTop = 0;
    	if (count > 2) {
    		View preLastView = getChildAt(count - 2);
    		preLastTop = preLastView.getTop();
    	}
		super.onLayout(changed, l, t, r, b);
		if (count > 2) {
			View aboveView = getAboveChild();
			if (aboveView != null) {
	        	mAutoScollHeight = aboveView.getHeight();
	        	mBookNavHeight = getChildAt(mAbsListViewIndex-1).getHeight();
	        	// The maximum upward scroll hides both children above the list, e.g. a 200 px
	        	// header and a 50 px nav give 250.
	        	mMaxPositiveScrollY = mBookNavHeight + mAutoScollHeight;
			}
		}
    	// The pull-down range is a third of the layout's height.
    	mMaxNegativeScrollY = -getHeight() / 3;
    	
    	if (mFirstLayout) {
    		if (mEnableAutoHideHeadView && count > 2)
    			mHandler.sendEmptyMessageDelayed(MSG_AOTOHIDE_HEADERVIEW, 2000);
    		mFirstLayout = false;
    	} else {
    		if (count > 2 && !mIsTouched) {
    			View lastView = getChildAt(count - 2);
    			int lastTop = lastView.getTop();
    			final int scrolly = getScrollY();
				// Later layouts outside a touch realign the scroll: with the second-to-last child
				// at the very top, an upward scroll is reset to 0.
				if (lastTop == 0 && scrolly > 0) {
					scrollTo(0, 0);
				}
        		// When that child has just moved down from the top, a list still at its first item
        		// is reset to 0 only the first time, and any other list position scrolls by the
        		// new top to keep the list where it was.
        		if (preLastTop == 0 && lastTop > 0 && scrolly != lastTop) {
        			AbsListView childListView = (AbsListView) getChildAt(mAbsListViewIndex);
        			final int firstIndex = childListView.getFirstVisiblePosition();
        			if (firstIndex == 0) {
        				if (!mIsAutoScrollYed) {
        					mIsAutoScrollYed = true;
        					scrollTo(0, 0);
        				}
        			} else {
        				scrollTo(0, lastTop);
        			}
        		}
    		}
    	}
    }
    
    private View getAboveChild() {
		// The header is the child two places before the list; with the list at index 1
		// getChildAt(-1) returns null.
		if (mAbsListViewIndex == 0)
			return null;
		return getChildAt(mAbsListViewIndex - 2);
	}
}
