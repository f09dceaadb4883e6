/*
 * Draws a drawable centred at (mX, mY), scaled by mScale and rotated by mRotation, and passes
 * touches to a gesture listener that is rebuilt whenever the display size or the image changes.
 * setupCanvas puts the image back at the view's centre with the fit scale, then builds the
 * listener with limits of half to five times that scale. Animations run two ways: on an
 * AnimatorThread that exists while the view is attached and can pace itself with waitForDraw, and
 * as a spring on the main thread that interpolates scale, rotation and, optionally, position over
 * ten frames.
 */
package com.taobao.reader.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.taobao.reader.widget.animation.PinchImageAnimation;

/**
 * 可以双指缩放、旋转、拖动的图片。图片以 (x, y) 为中心、按 scale 缩放、按 rotation 旋转后画出；
 * 触摸交给 {@link PinchGestureManager.GestureImageViewTouchListener}，动画在
 * {@link PinchGestureManager.AnimatorThread} 中逐帧运行。
 */
public class PinchImageView extends ImageView {

	public interface GestureImageViewListener {
		public void onTouch(float x, float y);

		public void onScale(float initialScale, float scale, float minScale);

		public void onPosition(float x, float y);

		public void onRotate(float rotation);
	}

	/** 松手后回弹动画的帧数与帧间隔 */
	private static final int HANDLER_ANIMATION_FRAMES = 10;
	/**
	 * The first frame runs at once and the other nine follow at 20 ms each, so a spring takes
	 * about 180 ms.
	 */
	private static final int HANDLER_ANIMATION_FRAME_MS = 20;

	/**
	 * Guards mDrawn: onDraw sets it and wakes waitForDraw, so a thread can wait for an actual
	 * frame.
	 */
	private final Object mDrawLock = new Object();
	private boolean mDrawn = false;

	private float mX = 0;
	private float mY = 0;
	private float mScale = 1.0f;
	/**
	 * Stays -1 until recalInitalScale runs; after that it holds the fit scale, which sets the min
	 * and max scale and is used by gotoOriginalSize when scale is negative.
	 */
	private float mStartingScale = -1.0f;
	private float mRotation = 0.0f;
	private float mCenterX;
	private float mCenterY;
	private int mDisplayWidth;
	private int mDisplayHeight;

	private boolean mMoveable = true;
	private boolean mEnableBoundAdjust = true;
	private boolean mNeedExitPinchMode = false;

	private PinchGestureManager.GestureImageViewTouchListener mGestureListener;
	private PinchGestureManager.OnBitmapPinchGestureListener mOnBitmapPinchGestureListener;
	private OnClickListener mOnClickListener;
	private PinchGestureManager.AnimatorThread mAnimator;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mCurrentAnimationFrame = 0;
	private float mEndX;
	private float mEndY;
	private boolean mNeedMoveToPosition = false;

	public PinchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_INSIDE);
	}

	@Override
	protected void onAttachedToWindow() {
		// A new thread is made on each attach and finished on detach; animationStart and
		// animationStop do nothing while mAnimator is null.
		mAnimator = new PinchGestureManager.AnimatorThread(this, "PinchImageViewAnimator");
		mAnimator.start();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mAnimator != null) {
			mAnimator.finish();
			mAnimator = null;
		}
		// Drops any pending spring frame so that it does not run against the detached view.
		mHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setupCanvas(w, h);
		if (mOnBitmapPinchGestureListener != null) {
			mOnBitmapPinchGestureListener.onSizeChanged(this, w, h, oldw, oldh);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Before the first layout the size is 0 and setup waits for onSizeChanged; after it, a new
		// image is fitted at once.
		if (getWidth() > 0 && getHeight() > 0) {
			setupCanvas(getWidth(), getHeight());
		}
	}

	/** 按显示区域大小算出初始缩放，图片居中，并重建手势处理 */
	private void setupCanvas(int width, int height) {
		mDisplayWidth = width;
		mDisplayHeight = height;
		mCenterX = width / 2.0f;
		mCenterY = height / 2.0f;
		mX = mCenterX;
		mY = mCenterY;
		mRotation = 0;
		// Has to run before mScale is set and before resetGestureListener, which reads
		// mStartingScale for its limits.
		recalInitalScale(width, height);
		mScale = mStartingScale;
		resetGestureListener();
	}

	/** 以 width x height 的显示区域重新计算初始（适配）缩放 */
	public void recalInitalScale(int width, int height) {
		int imageWidth = getImageWidth();
		int imageHeight = getImageHeight();
		if (imageWidth <= 0 || imageHeight <= 0 || width <= 0 || height <= 0) {
			mStartingScale = 1.0f;
			return;
		}
		// The smaller ratio fits the whole image. Example: a 1080x1920 area and a 2000x1000 image
		// give 0.54 and 1.92, so 0.54, drawn 1080x540.
		float fitHorizontal = (float) width / (float) imageWidth;
		float fitVertical = (float) height / (float) imageHeight;
		mStartingScale = Math.min(fitHorizontal, fitVertical);
	}

	/** 按当前显示区域重建手势处理，缩放与位置从初始状态开始 */
	public void resetGestureListener() {
		// With no size yet there is no gesture listener, and onTouchEvent falls back to
		// ImageView's handling.
		if (mDisplayWidth <= 0 || mDisplayHeight <= 0) {
			return;
		}
		mGestureListener = new PinchGestureManager.GestureImageViewTouchListener(this, mDisplayWidth,
				mDisplayHeight, null, mOnClickListener);
		int imageWidth = getImageWidth();
		int imageHeight = getImageHeight();
		if (imageWidth > 0 && imageHeight > 0) {
			mGestureListener.setFitScaleHorizontal((float) mDisplayWidth / (float) imageWidth);
			mGestureListener.setFitScaleVertical((float) mDisplayHeight / (float) imageHeight);
		}
		mGestureListener.setCanvasWidth(mDisplayWidth);
		mGestureListener.setCanvasHeight(mDisplayHeight);
		// Example: fit scale 0.54 gives limits of 0.27 to 2.7.
		mGestureListener.setMinScale(mStartingScale / 2.0f);
		mGestureListener.setMaxScale(mStartingScale * 5.0f);
		mGestureListener.setCenterPoint(mCenterX, mCenterY);
		mGestureListener.setOnBitmapPinchGestureListener(mOnBitmapPinchGestureListener);
	}

	/** 回到初始的缩放与居中位置 */
	public void resetDisplayCanvas() {
		// Stops a running spring first, or its next frame would overwrite the values just reset.
		mHandler.removeCallbacksAndMessages(null);
		mCurrentAnimationFrame = 0;
		setupCanvas(mDisplayWidth, mDisplayHeight);
		redraw();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mGestureListener != null) {
			return mGestureListener.onTouch(this, event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
		if (mGestureListener != null) {
			mGestureListener.setOnClickListener(listener);
		}
	}

	public void setOnBitmapPinchGestureListener(PinchGestureManager.OnBitmapPinchGestureListener listener) {
		mOnBitmapPinchGestureListener = listener;
		if (mGestureListener != null) {
			mGestureListener.setOnBitmapPinchGestureListener(listener);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			int width = getImageWidth();
			int height = getImageHeight();
			canvas.save();
			// Translate first, then rotate and scale, so the image turns and zooms around its
			// centre (mX, mY).
			canvas.translate(mX, mY);
			if (mRotation != 0.0f) {
				canvas.rotate(mRotation);
			}
			if (mScale != 1.0f) {
				canvas.scale(mScale, mScale);
			}
			// Bounds are centred on the origin; width - width / 2 keeps odd sizes exact, e.g.
			// width 5 gives -2 to 3.
			drawable.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
			drawable.draw(canvas);
			canvas.restore();
		}
		// Signals even when there is no drawable, so a waiting thread is not held until its
		// timeout.
		synchronized (mDrawLock) {
			mDrawn = true;
			mDrawLock.notifyAll();
		}
	}

	public void redraw() {
		// postInvalidate can be called from a thread other than the UI thread, such as the
		// animator thread.
		postInvalidate();
	}

	/** 等到下一次绘制或超时；返回是否已绘制 */
	public boolean waitForDraw(long timeout) throws InterruptedException {
		synchronized (mDrawLock) {
			mDrawn = false;
			// mDrawn was cleared just before waiting, so true means a draw happened during this
			// wait, and false means the timeout ran out or the wakeup was spurious.
			mDrawLock.wait(timeout);
			return mDrawn;
		}
	}

	public void animationStart(PinchImageAnimation animation) {
		if (mAnimator != null) {
			mAnimator.play(animation);
		}
	}

	public void animationStop() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
	}

	/** 回弹动画的终点位置 */
	public void setEndPositionOnHandler(float x, float y) {
		mEndX = x;
		mEndY = y;
	}

	/** 回弹动画同时把图片移到 setEndPositionOnHandler 给出的位置 */
	public void needMoveToPosition(float x, float y) {
		mEndX = x;
		mEndY = y;
		mNeedMoveToPosition = true;
	}

	/** 在主线程逐帧从 oldScale 缩放到 newScale，旋转回到 0，并按需移到终点位置 */
	public void startZoomAnimationByHandler(final float oldScale, final float newScale) {
		mHandler.removeCallbacksAndMessages(null);
		final float startX = mX;
		final float startY = mY;
		final float startRotation = mRotation;
		// The move flag is read and cleared now, so it belongs to this spring only; mEndX and
		// mEndY are read each frame, so changing them mid-spring moves the target.
		final boolean move = mNeedMoveToPosition;
		mNeedMoveToPosition = false;
		mCurrentAnimationFrame = HANDLER_ANIMATION_FRAMES;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCurrentAnimationFrame--;
				// The frame count runs down from 10, so ratio goes 0.1, 0.2, ... 1.0 and the last
				// frame lands exactly on newScale, zero rotation and the end position.
				float ratio = 1.0f - (float) mCurrentAnimationFrame / (float) HANDLER_ANIMATION_FRAMES;
				mScale = oldScale + (newScale - oldScale) * ratio;
				mRotation = startRotation * (1.0f - ratio);
				if (move) {
					mX = startX + (mEndX - startX) * ratio;
					mY = startY + (mEndY - startY) * ratio;
				}
				invalidate();
				if (mCurrentAnimationFrame > 0) {
					mHandler.postDelayed(this, HANDLER_ANIMATION_FRAME_MS);
				} else {
					onHandlerAnimationEnd();
				}
			}
		});
	}

	private void onHandlerAnimationEnd() {
		if (mGestureListener != null) {
			// Gives the gesture listener the final position so the next drag continues from there.
			mGestureListener.setNextPoint(mX, mY);
		}
		if (mNeedExitPinchMode) {
			mNeedExitPinchMode = false;
			if (mOnBitmapPinchGestureListener != null) {
				mOnBitmapPinchGestureListener.onExitPinchMode(this);
			}
		}
	}

	/** 动画回到给定的缩放（小于 0 时为初始缩放）和位置 */
	public void gotoOriginalSize(float scale, float x, float y) {
		animationStop();
		// Example: gotoOriginalSize(-1, cx, cy) springs back to the fit scale at (cx, cy).
		float targetScale = scale < 0 ? mStartingScale : scale;
		if (mGestureListener != null) {
			mGestureListener.resetToOrginalSize();
		}
		needMoveToPosition(x, y);
		startZoomAnimationByHandler(mScale, targetScale);
	}

	/** 按松手处理：缩放与位置回到边界之内 */
	public void handleUp() {
		if (mGestureListener != null) {
			mGestureListener.handleUp(true);
		}
	}

	public int getCurrentAnimationFrame() {
		return mCurrentAnimationFrame;
	}

	public void setPosition(float x, float y) {
		mX = x;
		mY = y;
	}

	public void setNextPoint(float x, float y) {
		if (mGestureListener != null) {
			mGestureListener.setNextPoint(x, y);
		}
	}

	public void setCenterPoint(int centerX, int centerY) {
		mCenterX = centerX;
		mCenterY = centerY;
		if (mGestureListener != null) {
			mGestureListener.setCenterPoint(centerX, centerY);
		}
	}

	public float getImageX() {
		return mX;
	}

	public float getImageY() {
		return mY;
	}

	public float getCenterX() {
		return mCenterX;
	}

	public float getCenterY() {
		return mCenterY;
	}

	public void setScale(float scale) {
		mScale = scale;
	}

	public float getScale() {
		return mScale;
	}

	public float getInitalScale() {
		return mStartingScale;
	}

	public int getImageWidth() {
		Drawable drawable = getDrawable();
		return drawable == null ? 0 : drawable.getIntrinsicWidth();
	}

	public int getImageHeight() {
		Drawable drawable = getDrawable();
		return drawable == null ? 0 : drawable.getIntrinsicHeight();
	}

	public int getScaledWidth() {
		// Size as drawn at the current scale, with rotation ignored.
		return Math.round(getImageWidth() * mScale);
	}

	public int getScaledHeight() {
		return Math.round(getImageHeight() * mScale);
	}

	/** 图片是否宽大于高 */
	public boolean isLandscape() {
		// A square image counts as landscape.
		return getImageWidth() >= getImageHeight();
	}

	public int getDeviceOrientation() {
		// Every orientation that is not landscape, including an undefined one, is reported as
		// portrait.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}

	public float getDrawableRotation() {
		return mRotation;
	}

	public void setDrawableRotation(float rotation) {
		mRotation = rotation;
	}

	public boolean isMoveable() {
		return mMoveable;
	}

	public void setMoveable(boolean moveable) {
		mMoveable = moveable;
	}

	public boolean isEnableBoundAdjust() {
		return mEnableBoundAdjust;
	}

	public void enableBoundAdjust(boolean enable) {
		mEnableBoundAdjust = enable;
	}

	public void setNeedExitPinchMode(boolean need) {
		mNeedExitPinchMode = need;
	}
}
