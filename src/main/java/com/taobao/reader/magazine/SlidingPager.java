/*
 * Stacks a view behind (downView) and a view in front (centerView), and lets a vertical drag
 * scroll the front view's content up to reveal the one behind, with a shade layer following it.
 * onInterceptTouchEvent uses touch slop, direction, SlidingFilters and InterceptFilters to decide
 * whether a gesture becomes a drag. onTouchEvent then moves centerView and shadeLayout; on release
 * it picks open or closed from velocity or distance and animates there through Scroller and
 * computeScroll. opened and wasOpen track the state during and after a gesture, and
 * SlidingPageChangeListener hears 1 on opening and 0 on collapsing. setDownView and setCenterView
 * must be called before touches arrive, since the touch handlers dereference both views.
 */
package com.taobao.reader.magazine;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.taobao.reader.R;

import java.util.ArrayList;

import unnamed.AndroidUtil;

public class SlidingPager extends RelativeLayout {
    private View downView;
    private View centerView;
    private RelativeLayout shadeLayout;

    private Scroller scroller;
    private int touchSlop;
    private float downX;
    private float startY;

    private boolean canSliding = true;
    /**
     * True while the current gesture is treated as a slide; onInterceptTouchEvent returns it, and
     * onTouchEvent moves views only while it is set.
     */
    private boolean dragging = true;
    /**
     * Value put back into canSliding whenever a collapse releases locked.
     */
    private boolean savedCanSliding = false;
    private boolean animating = false;

    private float lastY;
    /**
     * While set, onInterceptTouchEvent never intercepts; every collapse path clears it.
     */
    private boolean locked = false;
    /**
     * Height of the strip kept at the top when fully open: taps inside it collapse the pager, and
     * the open position stops this far short of downView's height.
     */
    private int topHeadHeight = 0;

    private VelocityTracker velocityTracker;
   
    private ArrayList<SlidingFilter> slidingFilters = new ArrayList<SlidingFilter>();
    private ArrayList<InterceptFilter> interceptFilters = new ArrayList<InterceptFilter>();

    private int screenWidth;
    private int screenHeight;
    private int shadowOffset;//阴影图片往上偏移
    /**
     * wasOpen is the state settled at the end of the last gesture, while opened is the tentative
     * state during one; on release the two are compared to decide whether to notify the listener.
     */
    private boolean wasOpen = false;
    private boolean opened = false;

    private Context context;
  
    public SlidingPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SlidingPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context cxt) {
    	context = cxt;
    	shadeLayout = new RelativeLayout(cxt);
        scroller = new Scroller(getContext());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The context must be an Activity; any other context fails this cast.
        WindowManager wm = ((Activity) cxt).getWindow().getWindowManager();    
		Display display = wm.getDefaultDisplay(); 
		// The shade layer is sized to the display rather than to this layout.
		screenWidth = display.getWidth(); 
		screenHeight = display.getHeight();
		
		LayoutParams bgParams = new LayoutParams(screenWidth, screenHeight);
		bgParams.addRule(CENTER_IN_PARENT);
		shadeLayout.setLayoutParams(bgParams);
		shadeLayout.setVisibility(View.INVISIBLE);
		// Converted from 7 dp, so the shade offset is the same physical distance on every screen
		// density.
		shadowOffset = AndroidUtil.dipToPx(context, 7);
		
    }

    /**
     * Fills this layout and sits beneath anything added later; getDownViewHeight reads its
     * laid-out height, which is 0 before layout.
     */
    public void setDownView(View view) {
        LayoutParams behindParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        behindParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(view, behindParams);
        downView = view; 
    }

    /**
     * Call once: shadeLayout is added to this layout on every call, and a view can have only one
     * parent. The shade is added before the center view, which is then brought to front, so the
     * shade lies between the two views.
     */
    public void setCenterView(View view) {
    	LayoutParams aboveParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    	LayoutParams bgParams = new LayoutParams(screenWidth, screenHeight);
    	bgParams.addRule(CENTER_IN_PARENT);

    	View bgShadeContent = new View(context);
    	bgShadeContent.setBackgroundDrawable(getResources().getDrawable(R.drawable.shade_bg));
    	shadeLayout.addView(bgShadeContent, bgParams);
    	addView(shadeLayout, bgParams);
    	addView(view,aboveParams);
    	centerView = view;
        centerView.bringToFront();
    }

    // 滚动后请求重绘
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Runs on each draw while an animateTo animation is active; it applies the scroller's
        // position to centerView and the shade, then invalidates to request the next frame.
        if (!scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                int oldX = centerView.getScrollX();
                int oldY = centerView.getScrollY();
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();

                if (oldX != x || oldY != y) {
                    if (centerView != null) {
	                    centerView.scrollTo(x, y);
	                    // The shade's scroll stays shadowOffset closer to zero than the view's:
	                    // with a 14-pixel offset, a scroll of 300 puts the shade at 286, and a
	                    // scroll of -300 puts it at -286.
	                    if (y < 0) {
	                    	if(shadeLayout.getVisibility() != View.VISIBLE)
	                    		shadeLayout.setVisibility(View.VISIBLE);
	                    	shadeLayout.scrollTo(x, shadowOffset + y);
	                    } else {
		                   	if(shadeLayout.getVisibility() != View.VISIBLE)
		                   		shadeLayout.setVisibility(View.VISIBLE);
	                    	shadeLayout.scrollTo(x, y - shadowOffset);
	                    }   
                    }
                }

                invalidate();
            }
        }
    }

    /**
     * Tell whether SlidingPager can be slid down or not.
     */
    public void setCanSliding(boolean canSliding) {
        this.canSliding = canSliding;
    }

    /**
     * @return whether sliding is enabled and, if SlidingFilters are attached, at least one of
     *         them returns true.
     */
    private boolean canSlideDown() {
        // If there are some SlidingFilters but none of them return true, then can't slide down.
        boolean canSlidDown = canSliding;
        // Every filter is called, and any one returning true is enough. Example: canSliding true
        // with filters returning false and true gives true. canSliding false gives false whatever
        // the filters say, and with no filters canSliding alone decides.
        boolean filterResult = false;
        if (slidingFilters != null && slidingFilters.size() > 0) {           
            for(int i = 0; i < slidingFilters.size(); i++)
            	filterResult |= slidingFilters.get(i).canSlide();
            if(canSlidDown)
            	canSlidDown = filterResult;
           
        }
        return canSlidDown;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A locked pager leaves every event to its children.
        if (locked) {
            return false;
        }
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                lastY = y;
                // Intercepting here sends the tap to onTouchEvent, which performs the collapse.
                if (opened && y < topHeadHeight) {//如果展开的情况下，点击上面的空白处要收缩
                	dragging = true;
                } else {               	
	                dragging = false;
	                // The back view is made visible as soon as a slide is possible, before any
	                // drag starts.
	                if (canSlideDown()) {
	                	downView.setVisibility(View.VISIBLE);
	                }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // lastY only moves once a drag starts, so until then distances are measured from
                // the down position; a positive yMove means the finger is moving down.
                final float xDiff = Math.abs(x - downX);
                float yDiff = Math.abs(y - lastY);
                float yMove = y - lastY;
                // Only a mostly vertical move past the touch slop can start a drag: with a slop of
                // 16, dx 5 and dy 20 qualify, but dx 30 and dy 20 do not.
                if (yDiff > touchSlop && yDiff > xDiff) {
                	if(opened && yMove > 0){//询问过滤器是否应该拦截触摸事件
                		boolean shouldInterceptTouch = false;
                		if(interceptFilters != null && interceptFilters.size() > 0){
                			for (int i = 0; i < interceptFilters.size(); i++)
                				shouldInterceptTouch |= interceptFilters.get(i).shouldIntercept();
                		}
                    	// A single filter asking for it turns a downward move while open into a
                    	// drag.
                    	if(shouldInterceptTouch){
                    		dragging = true;
                    		break;
                    	}
                    }
                	if(canSlideDown()){
                		if(opened){//展开状态下不拦截
                			return false;
                		}
	                    final float oldY = centerView.getScrollY();
	                    // When closed, a drag starts if the view is already partly scrolled or the
	                    // finger moves up; a downward pull from the resting position stays with
	                    // the children.
	                    if (oldY > 0) {
	                        dragging = true;
	                        lastY = y;
	                    } else if (yMove < 0) {
	                        dragging = true;
	                        lastY = y;
	                    }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // One tracker lives from the first event until up or cancel recycles it.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //展开时点击顶部区域则收回
            	if(opened && y < topHeadHeight) {
                	// Collapses and reports 0 directly, then returns false so the rest of this
                	// gesture is not delivered here.
                	collapse();
                	if (slidingPageChangeListener != null) {
                		slidingPageChangeListener.onPageChanged(0);
                	}
	                return false;
                } else {
                	// Restores the settled state, dropping any tentative change from an earlier
                	// gesture, and stops a running animation so the drag starts from where it
                	// halted.
                	opened = wasOpen;
                	if (!scroller.isFinished()) {
	                    scroller.abortAnimation();
	                }
	                downX = x;
	                startY = y;
	                lastY = y;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                	// 滑过的距离
                    final float deltaY = lastY - y;
                    lastY = y;
                    final float oldY = centerView.getScrollY();
                    // A finger moving up gives a positive delta and scrolls the content up: lastY
                    // 500, y 450 and oldY 100 give scrollY 150.
                    float scrollY = oldY + deltaY;
                    if (canSliding) {
                        final float topBound = 0;
                        // With sliding enabled, the view never scrolls below its resting position.
                        if (scrollY < topBound) {
                            scrollY = topBound;
                        }
                    }
                    // While moving further up from a scrolled position, the scroll is also capped
                    // at downView's height.
                    if(deltaY > 0 && oldY > 0){
                    	final float bottomBound = getDownViewHeight();
                    	if (scrollY < 0) {
                    		scrollY = 0;
                		} else if (scrollY > bottomBound) {
                			scrollY = bottomBound;
                		}
                    }
                    
                    if(centerView != null) {
		                centerView.scrollTo(centerView.getScrollX(), (int) scrollY);
		                if (scrollY < 0) {
		                	shadeLayout.scrollTo(centerView.getScrollX(), (int)scrollY + shadowOffset);
		                } else {
		                	shadeLayout.scrollTo(centerView.getScrollX(), (int)scrollY - shadowOffset);
		                } 
                    }
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:                
                if (dragging) {
                    // Velocity is in pixels per 100 ms, so the thresholds mean 50 pixels per 100
                    // ms; a negative value means the finger is moving up.
                    velocityTracker.computeCurrentVelocity(100);
                    final float yVelocity = velocityTracker.getYVelocity();
                    final int oldY = centerView.getScrollY();

                    int dy = 0;
                    // A negative scroll, or sliding disabled, leaves dy at 0, so the release moves
                    // nothing.
                    if (oldY >= 0) {
                        if (canSliding) {
                            // Speed decides first, distance only for slow releases. With downView
                            // 1200 high, topHeadHeight 100 and oldY 400, a fast upward fling gives
                            // dy 700 and ends at 1100, while a slow release collapses because 400
                            // is not past 600.
                            if (yVelocity < -50) {
                                // 向下平滑划到底部
                                dy = getDownViewHeight() - topHeadHeight - oldY;
                                opened = true;
                            }else if (yVelocity > 50) {
                            		
                                // 通过加速度较快划到顶部
                                dy = -oldY;
                                // release the lock when collapsing
                                if (locked) {
                                	// Collapsing releases the lock and restores the saved
                                	// canSliding value.
                                	locked = false;
                                    setCanSliding(savedCanSliding);
                                }
                                opened = false;
                            } else if (oldY > getDownViewHeight() / 2) {
                            		
                                // 基本过了一半就直接划到底部
                                dy = getDownViewHeight() - topHeadHeight - oldY;
                                opened = true;
                            }else if (oldY <= getDownViewHeight() / 2) {

                                // 少于一半就回去
                                dy = -oldY;
                                // release the lock when collapsing
                                if (locked) {
                                	locked = false;
                                    setCanSliding(savedCanSliding);
                                }
                                opened = false;
                            }
                        } 
                    } 

                    // The animation starts before listeners are told, so they hear the new state
                    // while the view is still moving.
                    animateTo(dy);
					// Only a change from the settled state is reported, so a drag that snaps back
					// to where it began notifies nothing.
					if(wasOpen != opened && slidingPageChangeListener != null){
						if(opened){
							// 1: 展开
							slidingPageChangeListener.onPageChanged(1);
						}else {
							// 0: 收起
							slidingPageChangeListener.onPageChanged(0);
						}
					}
					wasOpen = opened;
                }
                // Recycled on every up or cancel, whether or not a drag took place.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        // Consumes every event except a down in the head strip while open.
        return true;
    }

	/**
	 * Receives 1 after a release opens the pager, and 0 after a release or a head-strip tap
	 * collapses it; collapse itself does not call it.
	 */
	public interface SlidingPageChangeListener{
		void onPageChanged(int pagerIndex);
	}
	
	private SlidingPageChangeListener slidingPageChangeListener;

	public void setSlidingPageChangeListener(
			SlidingPageChangeListener slidingPageChangeListener) {
		this.slidingPageChangeListener = slidingPageChangeListener;
	}

	/**
	 * Consulted by canSlideDown; when filters are attached, sliding needs at least one to return
	 * true.
	 */
	public interface SlidingFilter {
		public boolean canSlide();
	}
	
	/**
	 * Consulted only for downward moves while open; any filter returning true makes the pager take
	 * the drag.
	 */
	public interface InterceptFilter{
		public boolean shouldIntercept();
	}

	public void setTopHeadHeight(int height) {
		topHeadHeight = height;
	}

    private int getDownViewHeight() {
    	return (downView == null) ? 0 : downView.getHeight();
    }

    private int getDownViewWidth() {
    	return (downView == null) ? 0 : downView.getWidth();
    }

    /**
     * Animates centerView's vertical scroll by dy from its current position over 400 ms;
     * invalidate starts the computeScroll frames that apply it.
     */
    void animateTo(int dy) {
        int duration = 400;
        final int oldY = centerView.getScrollY();
        scroller.startScroll(centerView.getScrollX(), oldY, centerView.getScrollX(), dy, duration);
        invalidate();
    }

    /**
     * Animates back to the resting position and resets both open flags without calling the
     * listener, so callers report the change themselves, as onTouchEvent does. When already at
     * rest, no animation starts and locked is left as it is.
     */
    public void collapse() {
        int oldY = centerView.getScrollY();
        final int dy = -oldY;
        if(dy!= 0) {
        	animateTo(dy);	
        	// release the lock when collapsing
        	if (locked) {
        		locked = false;
        		setCanSliding(savedCanSliding);
        	}
        }
        opened = false;
        wasOpen = false;
    }
    
    public void addSlidingFilter(SlidingFilter sf) {
        slidingFilters.add(sf);
    }
    
    public void addInterceptFilter(InterceptFilter f){
    	interceptFilters.add(f);
    }
}
