/*
 * Floating copy of a dragged item, added to the WindowManager as a separate sub-panel window that
 * follows the finger. The constructor takes the item's bitmap and sizes the window at 1.1 times
 * it. show adds the window at the touch point, move repositions it through its layout params, and
 * remove takes it off, after which onDetachedFromWindow recycles the bitmap. setStatus and show
 * start a size translation and an alpha animation. onDraw steps them each frame, reading the
 * translation's X and Y offsets as the drawn width and height.
 */
package com.taobao.reader.ui.bookshelf.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import unnamed.AndroidUtil;
import unnamed.DragInfo;
import unnamed.DragItem;

/**
 * 拖动时显示的View，以被拖动DragItem的图片绘制。
 * 
 * 这个View将会被添加进WindowManager以执行显示功能。
 */
@SuppressLint("ViewConstructor")
public class DragView extends View {
	/**
	 * Tag
	 */
	private static final String TAG = "drag-view";

	/**
	 * 显示状态
	 */
	public enum Status {
		/**
		 * Normal grows the image to full window size and Actived shrinks and fades it; Dissmiss is
		 * stored without animating.
		 */
		Normal, Actived, Dissmiss
	}

	/**
	 * Held for the drag code through setDragTarget and getDragTarget; this class never reads it.
	 */
	private DragInfo mDragTarget;

	/**
	 * WindowManager Object
	 */
	private final WindowManager mWindowManager;
	/**
	 * WindowManager layout parameter
	 */
	private WindowManager.LayoutParams mLayoutParams;

	/**
	 * 默认显示宽
	 */
	private final int mDefaultDrawWidth;
	/**
	 * 实际显示宽
	 */
	private int mDrawWidth;

	/**
	 * 默认高度
	 */
	private final int mDefaultDrawHeight;
	/**
	 * 实际高度
	 */
	private int mDrawHeight;

	/**
	 * 实际局部宽高
	 */
	private final int mWidth;
	/**
	 * Window size, fixed at construction as 1.1 times the bitmap and returned by onMeasure; e.g. a
	 * 200x300 bitmap gives 220x330.
	 */
	private final int mHeight;

	/**
	 * x, y轴方向上对齐偏移量
	 */
	private int mRegistrationX;
	/**
	 * Offset from the touch point to the window's top-left corner, computed as half the draw size
	 * minus the source view's left or top.
	 */
	private int mRegistrationY;

	/**
	 * 有效点击区域宽度
	 */
	private final int mVisiableHitWidth;
	/**
	 * Size of the item's hit rectangle, which getRectOnScreen uses instead of the window size.
	 */
	private final int mVisiableHitHeight;

	/**
	 * @see DragItem#getDragViewBitmap()
	 */
	private final BitmapDrawable mDrawable;

	/**
	 * 半透明度，0到1之间
	 */
	private float mAlpha;

	/**
	 * 当前状态
	 * 
	 * @see Status
	 */
	private Status mStatus;

	/**
	 * DragView绘制矩形
	 */
	private final Rect mDrawingRect;

	private TranslateAnimation mSizeAnimation = null;
	private AlphaAnimation mAlphaAnimation = null;

	/**
	 * 用于获取动画的变换矩阵
	 */
	private final Transformation mDrawingTransform = new Transformation();

	/**
	 * DragView动画执行时间
	 */
	private static final int ANIM_DURATION = 200;

	private static final boolean DEBUG_LOG = false;

	/**
	 * @param c
	 * @param view
	 *            DragView的来源View
	 * @param dragItem
	 *            被拖动的DragItem
	 * @param x
	 *            手指在屏幕上的位置
	 * @param y
	 */
	public DragView(Context c, View view, DragItem dragItem, int x, int y) {
		super(c);

		/**
		 * DragItem.getDragViewBitmap 直接返回bitmap，不需要再次createBitmap
		 */
		Bitmap bitmap = dragItem.getDragViewBitmap();
		mDrawable = new BitmapDrawable(bitmap);

		// Draw size starts at the bitmap's size; animations change mDrawWidth and mDrawHeight,
		// while the defaults stay as the base for Actived scaling.
		mDefaultDrawWidth = bitmap.getWidth();
		mDrawWidth = bitmap.getWidth();
		mDefaultDrawHeight = bitmap.getHeight();
		mDrawHeight = bitmap.getHeight();
		mWidth = Math.round(bitmap.getWidth() * 1.1f);
		mHeight = Math.round(bitmap.getHeight() * 1.1f);
		mAlpha = 1.0f;

		Rect srcRect = AndroidUtil.getViewRect(view);
		// E.g. bitmap width 200 and source left 40 give 60, so a touch at x 500 places the window
		// at 440.
		mRegistrationX = mDrawWidth / 2 - srcRect.left;
		mRegistrationY = mDrawHeight / 2 - srcRect.top;

		mDrawingRect = new Rect();

		mWindowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);

		// 可点击区域
		Rect rect = dragItem.getHitRect();
		mVisiableHitWidth = rect.width();
		mVisiableHitHeight = rect.height();
	}

	public void setSourceView(View view) {
		Rect rect = AndroidUtil.getViewRect(view);
		mRegistrationX = mDrawWidth / 2 - rect.left;
		mRegistrationY = mDrawHeight / 2 - rect.top;
	}

	/**
	 * Returns this view's rect in the coordinates of refView's top-left corner.
	 */
	public Rect getRefRect(View refView) {
		// Both rects come from the same helper, so subtracting refRect's corner re-bases this view
		// onto refView.
		Rect refRect = AndroidUtil.getViewRect(refView);
		Rect ownRect = AndroidUtil.getViewRect(this);
		Rect rect = new Rect();
		rect.left = (ownRect.left - refRect.left);
		rect.top = (ownRect.top - refRect.top);
		rect.right = (ownRect.right - refRect.left);
		rect.bottom = (ownRect.bottom - refRect.top);

		return rect;
	}

	/**
	 * 更改View的尺寸和透明度 具体执行动画逻辑
	 * 
	 * @see #setStatus(Status)
	 * 
	 * @param fromW
	 * @param toW
	 * @param fromH
	 * @param toH
	 * @param fromAlpha
	 * @param toAlpha
	 * @param l
	 */
	private void animateView(int fromW, int toW, int fromH, int toH,
			float fromAlpha, float toAlpha, Animation.AnimationListener l) {
		// DrawView大小动画
		mSizeAnimation = new TranslateAnimation(fromW, toW, fromH, toH);
		// Values are absolute pixels: X goes from fromW to toW and Y from fromH to toH, which
		// onDraw reads as width and height.
		mSizeAnimation.initialize(mDefaultDrawWidth, mDefaultDrawHeight, mWidth,
				mHeight);
		mSizeAnimation.setDuration(ANIM_DURATION);
		mSizeAnimation.setFillAfter(true);
		mSizeAnimation.setFillEnabled(true);

		// DragView透明度动画
		mAlphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		mAlphaAnimation.initialize(mDefaultDrawWidth, mDefaultDrawHeight, mWidth,
				mHeight);
		mAlphaAnimation.setDuration(ANIM_DURATION);
		mAlphaAnimation.setFillAfter(true);
		mAlphaAnimation.setFillEnabled(true);

		// Both animations start at the first frame drawn after this invalidate.
		invalidate();
	}

	public DragInfo getDragTarget() {
		return mDragTarget;
	}

	public Rect getRectOnScreen() {
		int left = 0;
		// Before show() the layout params are null and the rectangle sits at the origin.
		if (mLayoutParams != null) {
			left = mLayoutParams.x;
		}

		int top = 0;
		if (mLayoutParams != null) {
			top = mLayoutParams.y;
		}

		return new Rect(left, top, left + mVisiableHitWidth, top
				+ mVisiableHitHeight);
	}

	public void move(int x, int y) {
		// Requires show() to have created mLayoutParams; the window's top-left is the touch point
		// minus the registration offsets.
		mLayoutParams.x = x - mRegistrationX;
		mLayoutParams.y = y - mRegistrationY;

		try {
			// Failures, such as the window not being attached, are ignored so that a late move
			// does not break the drag.
			mWindowManager.updateViewLayout(this, mLayoutParams);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The bitmap is recycled once the window goes away, so a DragView cannot be shown again
		// afterwards.
		if (mDrawable.getBitmap() != null) {
			mDrawable.getBitmap().recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final long currentTime = AnimationUtils.currentAnimationTimeMillis();
		// 绘制动画
		if (mSizeAnimation != null && !mSizeAnimation.hasEnded()) {
			if (!mSizeAnimation.hasStarted()) {
				mSizeAnimation.setStartTime(currentTime);
			}

			float[] pts = new float[2];
			mSizeAnimation.getTransformation(currentTime, mDrawingTransform);
			mDrawingTransform.getMatrix().mapPoints(pts);

			// pts[0] and pts[1] are the current X and Y offsets, i.e. the interpolated width and
			// height.
			mDrawWidth = Math.round(pts[0]);
			mDrawHeight = Math.round(pts[1]);
			invalidate();
		}

		if (mAlphaAnimation != null && !mAlphaAnimation.hasEnded()) {
			if (!mAlphaAnimation.hasStarted()) {
				mAlphaAnimation.setStartTime(currentTime);
			}

			mAlphaAnimation.getTransformation(currentTime, mDrawingTransform);
			mAlpha = mDrawingTransform.getAlpha();
			invalidate();
		}

		canvas.save();

		// 居中绘制
		int x = (mWidth - mDrawWidth) / 2;
		int y = (mHeight - mDrawHeight) / 2;

		// 绘制DragView
		mDrawingRect.set(x, y, x + mDrawWidth, y + mDrawHeight);

		mDrawingRect.set(mDrawingRect);

		mDrawable.setBounds(mDrawingRect);
		// Maps the 0 to 1 alpha onto 0 to 255; e.g. 0.4 becomes 102.
		mDrawable.setAlpha((int) (mAlpha * 255));

		mDrawable.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fixed size regardless of the specs, which the WRAP_CONTENT window adopts.
		setMeasuredDimension(mWidth, mHeight);
	}

	public void remove() {
		try {
			setDrawingCacheEnabled(false);
			// Exceptions, e.g. for a view never added or already removed, are ignored so remove
			// can be called more than once.
			mWindowManager.removeView(DragView.this);
		} catch (Exception e) {
		}
	}

	public void setDragTarget(DragInfo target) {
		mDragTarget = target;
	}

	public void setStatus(Status status) {
		// Repeating the current status does nothing, so an animation is not restarted; the status
		// starts null, so the first Normal or Actived call animates.
		if (mStatus != status) {
			mStatus = status;

			if (mStatus == Status.Normal) {
				animateView(mDrawWidth, mWidth, mDrawHeight, mHeight, mAlpha,
						1.0f, null);
			} else if (mStatus == Status.Actived) {
				// E.g. a 200x300 bitmap shrinks toward 160x240 from whatever size is currently
				// drawn, while alpha fades from 1.0 to 0.4.
				animateView(mDrawWidth, (int) (mDefaultDrawWidth * 0.8),
						mDrawHeight, (int) (mDefaultDrawHeight * 0.8), 1.0f,
						0.4f, null);
			}
		}
	}

	/**
	 * 执行DragView的显示与展示
	 * 
	 * @param windowToken
	 * @param touchX
	 * @param touchY
	 */
	public void show(IBinder windowToken, int touchX, int touchY) {
		setDrawingCacheEnabled(true);

		// A sub-panel window tied to the given token; NO_LIMITS and IN_SCREEN let it be placed
		// anywhere, even past the screen edge, and TRANSLUCENT keeps its transparency.
		mLayoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, touchX
						- mRegistrationX, touchY - mRegistrationY,
				WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSLUCENT);
		// Top-left gravity makes x and y absolute offsets, which move relies on.
		mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

		mLayoutParams.token = windowToken;
		mLayoutParams.setTitle("DragView");

		mWindowManager.addView(this, mLayoutParams);

		// 执行展示动画
		animateView(mDefaultDrawWidth, mWidth, mDefaultDrawHeight, mHeight,
				mAlpha, mAlpha, null);
	}
}
