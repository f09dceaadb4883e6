/*
 * Turns touch events on a PinchImageView into panning, pinch zoom, double-tap zoom, fling and
 * two-finger rotation, and runs the resulting animations on a worker thread.
 * GestureImageViewTouchListener sends each MotionEvent first to a tap detector, then to a fling
 * detector, then through an action switch. Drags and scales update a target image position
 * (mNextPoint) and mCurrentScale, push both to the view, and recompute pan limits from the new
 * scale. On release, handleUp commits the scale, snaps it and the position back into limits, and
 * asks the view to animate there. AnimatorThread steps one PinchImageAnimation per frame and
 * sleeps on its own monitor while idle; FlingListener keeps the last fling velocity for
 * startFling.
 */
package com.taobao.reader.widget;

import android.content.res.Configuration;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.taobao.reader.widget.animation.FlingAnimation;
import com.taobao.reader.widget.animation.MoveAnimation;
import com.taobao.reader.widget.animation.PinchImageAnimation;
import com.taobao.reader.widget.animation.ZoomAnimation;

import unnamed.PinchGeometry;

public final class PinchGestureManager {

	/**
	 * Segment from mStart to mEnd with cached length and angle. The calculate methods fill those
	 * caches from the points, and calculateEndPoint goes the other way, rebuilding mEnd from
	 * mStart, mAngle and mLength, so both caches must be set before calling it.
	 */
	public static class VectorF {
		public final PointF mStart = new PointF();
		public final PointF mEnd = new PointF();

		public float mLength;
		public float mAngle;

		/**
		 * Copies the coordinates instead of keeping the reference, so later writes to the passed
		 * PointF do not move this vector.
		 */
		public void setStart(PointF tmplt) {
			mStart.x = tmplt.x;
			mStart.y = tmplt.y;
		}

		public void setEnd(PointF tmplt) {
			mEnd.x = tmplt.x;
			mEnd.y = tmplt.y;
		}

		/**
		 * Pointer 0 becomes the start and pointer 1 the end; onTouch only calls this when the
		 * event has more than one pointer.
		 */
		public void set(MotionEvent ev) {
			mStart.x = ev.getX(0);
			mStart.y = ev.getY(0);
			mEnd.x = ev.getX(1);
			mEnd.y = ev.getY(1);
		}

		public float calculateLength() {
			mLength = PinchGeometry.distance(mStart, mEnd);
			return mLength;
		}

		public float calculateAngle() {
			mAngle = PinchGeometry.angle(mStart, mEnd);
			return mAngle;
		}

		/**
		 * FloatMath.cos/sin take radians, so mAngle is read as radians: start (0,0), angle 0 and
		 * length 10 give end (10,0).
		 */
		public void calculateEndPoint() {
			mEnd.x = (FloatMath.cos(mAngle) * mLength) + mStart.x;
			mEnd.y = (FloatMath.sin(mAngle) * mLength) + mStart.y;
		}
	}

	/**
	 * Holds all gesture state for one PinchImageView. mCurrentScale is the live scale and
	 * mLastScale the scale committed at the last release, which pinch ratios multiply. mNextPoint
	 * is the image position being built and pushed to the view, and the mBoundary fields are the
	 * limits it is clamped to.
	 */
	public static class GestureImageViewTouchListener implements View.OnTouchListener {

		// Touch events
		private GestureDetector mTapDetector;
		/**
		 * Gets every single-pointer event while the image is moveable; its listener only records
		 * the velocity.
		 */
		private GestureDetector mFlingDetector;
		private FlingListener mFlingListener;

		// Animation processors
		private FlingAnimation mFlingAnimation;
		private ZoomAnimation mZoomAnimation;
		private MoveAnimation mMoveAnimation;

		// Layout variables
		private int mDisplayWidth;
		private int mDisplayHeight;

		/**
		 * Overscroll slack of a quarter of the display, added to the pan limits only while a
		 * finger is down.
		 */
		private int mBoundsWidth;
		private int mBoundsHeight;

		/**
		 * Latest finger position used by handleDrag; mLastPoint is the previous one, and their
		 * difference is each drag step.
		 */
		private final PointF mCurrentPoint = new PointF();
		private final PointF mLastPoint = new PointF();
		/**
		 * Target image position; handleScale and handleDrag write it and then pass it to
		 * setPosition.
		 */
		private final PointF mNextPoint = new PointF();
		private final PointF mMidPoint = new PointF();


		/*****************************************************
		 * Vector between one point assumed to belong to center of the scale and
		 * one point belonging to one of the fingers during scale operation
		 */
		private final VectorF mScaleVector = new VectorF();
		/**
		 * Rebuilt from both pointers on each two-finger move; its length compared with
		 * mInitialDistance gives the zoom ratio.
		 */
		private final VectorF mPinchVector = new VectorF();
		/**
		 * True while a finger is down; it makes calculateBoundaries allow dragging on both axes,
		 * with slack.
		 */
		private boolean mTouched = false;
		/**
		 * True while a double-tap zoom animates; onTouch consumes every event until the
		 * animation's onComplete clears it.
		 */
		private boolean mInZoom = false;

		// The image view components
		private PinchImageView mPinchImageView;
		private PinchImageView.GestureImageViewListener mGestureImageViewListener;
		private View.OnClickListener mOnClickListener;
		private OnBitmapPinchGestureListener mOnBitmapPinchGestureListener;

		private float mLastScale = 1.0f;
		private float mCurrentScale = 1.0f;

		// Limits for panning operations
		private float mBoundaryLeft = 0.0f;
		private float mBoundaryTop = 0.0f;
		private float mBoundaryRight = 0.0f;
		private float mBoundaryBottom = 0.0f;

		// Limits for scaling operations
		private float mMaxScale = 5.0f;
		private float mMinScale = 0.25f;
		/**
		 * Set by the owner; handleUp snaps to one of these when the image can no longer be dragged
		 * on either axis.
		 */
		private float mFitScaleHorizontal = 1.0f;
		private float mFitScaleVertical = 1.0f;
		/**
		 * Compared with the view's scaled size in startZoom to choose the double-tap target.
		 */
		private int mCanvasWidth = 0;
		private int mCanvasHeight = 0;
		/**
		 * Display centre by default; undraggable axes are parked here.
		 */
		private float mCenterX = 0.0f;
		private float mCenterY = 0.0f;
		/**
		 * Scale read from the view at construction; reset() returns to it.
		 */
		private float mStartingScale = 0.0f;
		/**
		 * Zero means no pinch baseline yet. The first two-finger move sets it, and handleUp and
		 * setNextPoint clear it so the next pinch starts fresh.
		 */
		private float mInitialDistance;


		/**
		 * Written by calculateBoundaries and cleared by resetToOrginalSize; gates horizontal
		 * movement in handleDrag.
		 */
		private boolean mCanDragX = false;
		private boolean mCanDragY = false;
		/**
		 * While set, handleDrag moves both axes and skips clamping, so a two-finger gesture can
		 * carry the image anywhere.
		 */
		private boolean mMultiTouch = false;
		private int mImageWidth;
		private int mImageHeight;

		/**
		 * Image size and starting scale are read from the view before calculateBoundaries runs
		 * last, so the first limits match the starting scale. For a 1080x1920 display, the slack
		 * is 270x480 and the centre is (540, 960).
		 */
		public GestureImageViewTouchListener(PinchImageView pinchImageView, int displayWidth, int displayHeight,
				PinchImageView.GestureImageViewListener gestureImageViewListener,
				View.OnClickListener onClickListener) {
			this.mPinchImageView = pinchImageView;
			this.mGestureImageViewListener = gestureImageViewListener;
			this.mOnClickListener = onClickListener;
			this.mDisplayWidth = displayWidth;
			this.mDisplayHeight = displayHeight;
			mBoundsWidth = displayWidth / 4;
			mBoundsHeight = displayHeight / 4;
			mCenterX = ((float) displayWidth) / 2.0f;
			mCenterY = ((float) displayHeight) / 2.0f;

			this.mImageWidth = pinchImageView.getImageWidth();
			this.mImageHeight = pinchImageView.getImageHeight();

			// Starting point of the image
			mStartingScale = pinchImageView.getScale();
			mCurrentScale = mStartingScale;
			mLastScale = mStartingScale;

			mBoundaryRight = displayWidth;
			mBoundaryBottom = displayHeight;
			mBoundaryLeft = 0;
			mBoundaryTop = 0;

			mNextPoint.x = pinchImageView.getImageX();
			mNextPoint.y = pinchImageView.getImageY();

			mFlingListener = new FlingListener();

			mFlingAnimation = new FlingAnimation();
			mZoomAnimation = new ZoomAnimation();
			mMoveAnimation = new MoveAnimation();

			// Fling offsets are added to the last drag point and fed through handleDrag, so a
			// fling follows the same axis rules and clamping as a finger drag.
			mFlingAnimation.setListener(new FlingAnimation.FlingAnimationListener() {
				@Override
				public void onMove(float moveX, float moveY) {
					handleDrag(mCurrentPoint.x + moveX, mCurrentPoint.y + moveY);
				}

				@Override
				public void onComplete() {
				}
			});
			// Placeholder factor; startZoom sets the real one on each double tap.
			mZoomAnimation.setZoom(2.0f);
			mZoomAnimation.setZoomAnimationListener(new ZoomAnimation.ZoomAnimationListener() {

				@Override
				public void onZoom(float newScale, float newScaleCenterX, float newScaleCenterY) {
					// Frames outside the limits are dropped rather than clamped, so the scale
					// stays at the last in-range step.
					if (newScale <= mMaxScale && newScale >= mMinScale) {
						handleScale(newScale, newScaleCenterX, newScaleCenterY);
					}
				}

				@Override
				public void onComplete() {
					// mInZoom is cleared before handleUp so touches flow again, and handleUp(true)
					// settles scale and position into bounds.
					mInZoom = false;
					handleUp(true);
				}
			});
			// Writes positions straight to the view; mNextPoint is not updated here.
			mMoveAnimation.setMoveAnimationListener(new MoveAnimation.MoveAnimationListener() {
				@Override
				public void onMove(float newImageX, float newImageY) {
					if (mPinchImageView != null) {
						mPinchImageView.setPosition(newImageX, newImageY);
						mPinchImageView.redraw();
					}
				}
			});
			// Checked before anything else in onTouch. onDoubleTap returns true, so the event that
			// completes a double tap stops there.
			mTapDetector = new GestureDetector(pinchImageView.getContext(),
					new GestureDetector.SimpleOnGestureListener() {

						@Override
						public boolean onDoubleTap(MotionEvent ev) {
							if (mPinchImageView != null) {
								if (mPinchImageView.isMoveable()) {
									startZoom(ev);
								}
							}
							return true;
						}

						@Override
						public boolean onSingleTapConfirmed(MotionEvent ev) {
							// A tap that confirms during a zoom animation is not treated as a
							// click.
							if (!mInZoom) {
								if (mOnClickListener != null && mPinchImageView != null) {
									mOnClickListener.onClick(mPinchImageView);
									return true;
								}
							}
							return false;
						}
					});
			mFlingDetector = new GestureDetector(pinchImageView.getContext(), mFlingListener);
			calculateBoundaries();
		}

		public void setOnClickListener(View.OnClickListener onClickListener) {
			this.mOnClickListener = onClickListener;
		}

		public void setOnBitmapPinchGestureListener(OnBitmapPinchGestureListener listener) {
			this.mOnBitmapPinchGestureListener = listener;
		}

		/**
		 * Uses the velocity from the last onFling recorded by mFlingListener.
		 */
		private void startFling() {
			mFlingAnimation.setVelocityX(mFlingListener.getVelocityX());
			mFlingAnimation.setVelocityY(mFlingListener.getVelocityY());
			mPinchImageView.animationStart(mFlingAnimation);
		}

		/**
		 * Chooses a zoom factor relative to mCurrentScale and a focal point from the image shape,
		 * the device orientation and the scaled size against the canvas. For example, an image
		 * that is not landscape on a portrait device, at an initial scale of 1 with mMaxScale 5,
		 * gets 5 / 1 = 5 and zooms to the maximum at the tap point; at any other scale it gets
		 * initial / current and zooms back.
		 */
		private void startZoom(MotionEvent ev) {
			float scale;
			mInZoom = true;
			mZoomAnimation.reset();

			if (mPinchImageView.isLandscape()) {
				// handle the image is wider than heigher
				if (mPinchImageView.getDeviceOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					int height = mPinchImageView.getScaledHeight();
					int largedHeight = mCanvasHeight;

					// The image is shorter than the canvas, so it fits vertically, keeps the
					// tapped x and centres y.
					if (height < largedHeight) {
						scale = mFitScaleVertical / mCurrentScale;
						mZoomAnimation.setTouchX(ev.getX());
						mZoomAnimation.setTouchY(mPinchImageView.getCenterY());
					} else {
						scale = mFitScaleHorizontal / mCurrentScale;
						mZoomAnimation.setTouchX(mPinchImageView.getCenterX());
						mZoomAnimation.setTouchY(mPinchImageView.getCenterY());
					}
				} else {
					int width = mPinchImageView.getScaledWidth();
					int largedWidth = mCanvasWidth;
					// Three cases by scaled width: equal to the canvas zooms in at the tap point;
					// narrower fits the width at the tapped y; wider fits the width around the
					// centre.
					if (width == largedWidth) {
						scale = mCurrentScale * 4.0f;
						mZoomAnimation.setTouchX(ev.getX());
						mZoomAnimation.setTouchY(ev.getY());
					} else if (width < largedWidth) {
						scale = mFitScaleHorizontal / mCurrentScale;
						mZoomAnimation.setTouchX(mPinchImageView.getCenterX());
						mZoomAnimation.setTouchY(ev.getY());
					} else {
						scale = mFitScaleHorizontal / mCurrentScale;
						mZoomAnimation.setTouchX(mPinchImageView.getCenterX());
						mZoomAnimation.setTouchY(mPinchImageView.getCenterY());
					}
				}

			} else {
				if (mPinchImageView.getDeviceOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					// Exact float equality, so the double tap toggles between the maximum and the
					// initial scale only when the scale sits exactly at the initial value.
					if (mCurrentScale == mPinchImageView.getInitalScale()) {
						scale = mMaxScale / mCurrentScale;
						mZoomAnimation.setTouchX(ev.getX());
						mZoomAnimation.setTouchY(ev.getY());
					} else {
						scale = mPinchImageView.getInitalScale() / mCurrentScale;
						mZoomAnimation.setTouchX(ev.getX());
						mZoomAnimation.setTouchY(ev.getY());
					}
				} else {
					int width = mPinchImageView.getScaledWidth();
					int largedWidth = mCanvasWidth;
					if (width < largedWidth) {
						scale = mFitScaleHorizontal / mCurrentScale;
						mZoomAnimation.setTouchX(mPinchImageView.getCenterX());
						mZoomAnimation.setTouchY(ev.getY());
					} else {
						scale = mFitScaleVertical / mCurrentScale;
						mZoomAnimation.setTouchX(mPinchImageView.getCenterX());
						mZoomAnimation.setTouchY(mPinchImageView.getCenterY());
					}
				}
			}

			mZoomAnimation.setZoom(scale);
			mPinchImageView.animationStart(mZoomAnimation);
		}

		/**
		 * Also cuts off a running fling, because every touch-down calls this.
		 */
		private void stopAnimations() {
			mPinchImageView.animationStop();
		}
		

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mPinchImageView == null) {
				return false;
			}

			// Masking strips the pointer index bits, so POINTER_DOWN and POINTER_UP match
			// whichever finger caused them.
			final int action = event.getAction() & MotionEvent.ACTION_MASK;

			if (mInZoom || mTapDetector.onTouchEvent(event)) {
				return true;
			}

			// A fling starts only if the image is inside its limits now; otherwise the release
			// snaps it back instead.
			if (mPinchImageView.isMoveable() && event.getPointerCount() == 1 && mFlingDetector.onTouchEvent(event)) {
				if (!needDoBounds(null)) {
					startFling();
				}
			}

			// Handle touch events here...
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// mTouched is set before calculateBoundaries so the limits recomputed for this
				// touch include the slack.
				mTouched = true;
				stopAnimations();
				calculateBoundaries();
				mLastPoint.x = event.getX();
				mLastPoint.y = event.getY();

				if (mOnBitmapPinchGestureListener != null && mPinchImageView != null) {
					mOnBitmapPinchGestureListener.onEventDown(mPinchImageView, event);
				}

				if (mGestureImageViewListener != null) {
					mGestureImageViewListener.onTouch(mLastPoint.x, mLastPoint.y);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				boolean needCheckBounds = true;
				if (mOnBitmapPinchGestureListener != null && mPinchImageView != null) {
					// The external listener can claim the release; a true result skips handleUp
					// entirely, leaving scale and position unsettled.
					needCheckBounds = !mOnBitmapPinchGestureListener.onEventUp(mPinchImageView);
					if (!needCheckBounds) {
						return true;
					}
				}

				handleUp(needCheckBounds);
			}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// 用于计算角度的二指下的位置
				mPointPinchDownX1 = event.getX(0);
				mPointPinchDownY1 = event.getY(0);
				mPointPinchDownX2 = event.getX(1);
				mPointPinchDownY2 = event.getY(1);
				if (mOnBitmapPinchGestureListener != null && mPinchImageView != null) {
					mOnBitmapPinchGestureListener.onMultiPointStart(mPinchImageView);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP: {
				// When one of two fingers lifts, drag tracking moves to the finger that stays, so
				// the next one-finger delta does not jump.
				final int remainingIndex = event.getActionIndex() == 0 ? 1 : 0;
				mLastPoint.x = event.getX(remainingIndex);
				mLastPoint.y = event.getY(remainingIndex);
				mMultiTouch = false;
				if (mOnBitmapPinchGestureListener != null && mPinchImageView != null) {
					mOnBitmapPinchGestureListener.onMultiPointEnd(mPinchImageView);
				}
			}
				break;
			case MotionEvent.ACTION_MOVE: {
				// Called even when the image is not moveable; its return value is not used.
				if (mOnBitmapPinchGestureListener != null && mPinchImageView != null) {
					mOnBitmapPinchGestureListener.onEventMove(mPinchImageView, event);
				}

				if (!mPinchImageView.isMoveable()) {
					return false;
				}

				if (event.getPointerCount() > 1) {
					mMultiTouch = true;
					// The new scale is the distance ratio times the committed scale: fingers
					// starting 200 px apart at mLastScale 1.5 and now 300 px apart give 1.5 * 1.5
					// = 2.25.
					if (mInitialDistance > 0) {
						mPinchVector.set(event);
						final float pinchDistance = mPinchVector.calculateLength();
						if (mInitialDistance != pinchDistance) {
							final float newScale = (pinchDistance / mInitialDistance) * mLastScale;

							// Only the upper limit is checked here; handleScale clamps the lower
							// one.
							if (newScale <= mMaxScale) {
								// mLength holds the midpoint-to-image distance divided by the
								// starting scale. Multiplying by newScale places the image along
								// the same angle, and dividing restores the stored value for the
								// next move. For example, 100 px at scale 2 is stored as 50, so
								// newScale 3 puts the image 150 px from the midpoint.
								mScaleVector.mLength *= newScale;
								mScaleVector.calculateEndPoint();
								mScaleVector.mLength /= newScale;

								final float newScaleCenterX = mScaleVector.mEnd.x;
								final float newScaleCenterY = mScaleVector.mEnd.y;
								handleScale(newScale, newScaleCenterX, newScaleCenterY);

							}
						}
					} else {
						// First two-finger move: records the baseline distance and a vector from
						// the finger midpoint to the image position.
						mInitialDistance = PinchGeometry.distance(event);
						PinchGeometry.midPoint(event, mMidPoint);
						mScaleVector.setStart(mMidPoint);
						mScaleVector.setEnd(mNextPoint);
						mScaleVector.calculateLength();
						mScaleVector.calculateAngle();
						mScaleVector.mLength /= mLastScale;
					}

					// Slope of the previous finger line; a vertical line (dx = 0) counts as slope
					// 0.
					mLastSlope = mPointPinchDownX2 - mPointPinchDownX1 == 0 ? 0 : ((mPointPinchDownY2 - mPointPinchDownY1) / (mPointPinchDownX2 - mPointPinchDownX1));

					final double pointPinchDownX3 = event.getX(0);
					final double pointPinchDownY3 = event.getY(0);
					final double pointPinchDownX4 = event.getX(1);
					final double pointPinchDownY4 = event.getY(1);
					final double slope = pointPinchDownX4 - pointPinchDownX3 == 0 ? 0 : ((pointPinchDownY4 - pointPinchDownY3) / (pointPinchDownX4 - pointPinchDownX3));
					// The stored finger positions are replaced right after, so each move measures
					// only its own rotation increment.
					double relativeAngle = PinchGeometry.angle(mPointPinchDownX1, mPointPinchDownY1, mPointPinchDownX2, mPointPinchDownY2, 
							pointPinchDownX3, pointPinchDownY3, pointPinchDownX4, pointPinchDownY4);
					mPointPinchDownX1 = pointPinchDownX3;
					mPointPinchDownY1 = pointPinchDownY3;
					mPointPinchDownX2 = pointPinchDownX4;
					mPointPinchDownY2 = pointPinchDownY4;
					
					float drawableRotation = mPinchImageView.getDrawableRotation();
					// The slope comparison picks the direction: a rising slope adds the increment
					// to the current rotation, otherwise it is subtracted. The listener receives
					// the rotation read before this update.
					if (slope > mLastSlope) {
						relativeAngle += drawableRotation;
					} else {
						relativeAngle = drawableRotation - relativeAngle;
					}
					mPinchImageView.setDrawableRotation((float)relativeAngle);
					if (mGestureImageViewListener != null) {
						mGestureImageViewListener.onRotate(drawableRotation);
					}
					
					// Two-finger panning follows pointer 0. When it moves the image, the scale
					// vector's start and end are reset to the current midpoint and image position;
					// its length and angle are not recomputed.
					if (handleDrag(event.getX(0), event.getY(0))) {
						PinchGeometry.midPoint(event, mMidPoint);
						mScaleVector.setStart(mMidPoint);
						mScaleVector.setEnd(mNextPoint);
						mPinchImageView.redraw();
					}
				} else if (!mTouched) {
					mTouched = true;
					mLastPoint.x = event.getX();
					mLastPoint.y = event.getY();
					mNextPoint.x = mPinchImageView.getImageX();
					mNextPoint.y = mPinchImageView.getImageY();
				} else {
					if (handleDrag(event.getX(), event.getY())) {
						mPinchImageView.redraw();
					}
				}
				
			}
				break;
			}
			
			return true;
		}

		/**
		 * Commits the scale and clears the pinch baseline. It then recomputes the limits with
		 * mTouched false, so the slack is gone, and re-centres axes that cannot drag. With bounds
		 * checking, it clamps, snaps the scale to a fit value if neither axis can drag, and lets
		 * checkBounds animate from the old scale.
		 */
		protected void handleUp(boolean needCheckBounds) {
			float oldScale = mCurrentScale;
			mMultiTouch = false;
			mTouched = false;
			calculateBoundaries();
			mInitialDistance = 0;

			mLastScale = mCurrentScale;

			if (!mCanDragX) {
				mNextPoint.x = mCenterX;
			}

			if (!mCanDragY) {
				mNextPoint.y = mCenterY;
			}

			if (needCheckBounds) {
				boundCoordinates();
				if (!mCanDragX && !mCanDragY) {
					if (mPinchImageView.getScaleType() == ImageView.ScaleType.CENTER_INSIDE) {
						// CENTER_INSIDE takes the smaller fit so the whole image shows: horizontal
						// 0.8 and vertical 0.5 give 0.5.
						mCurrentScale = (mFitScaleHorizontal > mFitScaleVertical) ? mFitScaleVertical
								: mFitScaleHorizontal;
						mLastScale = mCurrentScale;

					} else {
						if (mPinchImageView.isLandscape()) {
							mCurrentScale = mFitScaleHorizontal;
							mLastScale = mFitScaleHorizontal;
						} else {
							mCurrentScale = mFitScaleVertical;
							mLastScale = mFitScaleVertical;
						}
					}

				}

				checkBounds(oldScale);
			}

		}
		
		/**
		 * Only resets fields; nothing is sent to the view and the limits are not recomputed.
		 */
		public void resetToOrginalSize() {
			mCurrentScale = mPinchImageView.getInitalScale();
			mLastScale = mPinchImageView.getInitalScale();

			mNextPoint.x = mCenterX;
			mNextPoint.y = mCenterY;
			mCanDragX = false;
			mCanDragY = false;
		}


		/**
		 * Acts when the scale changed, the image is rotated or it lies outside its limits. It
		 * posts a target position to the view and then a zoom animation from oldScale to
		 * mCurrentScale, even when the two are equal.
		 */
		public void checkBounds(float oldScale) {
			if (mPinchImageView != null) {
				PointF pointF = new PointF();
				boolean doBounds = needDoBounds(pointF);

				if (oldScale != mCurrentScale || mPinchImageView.getDrawableRotation() != 0.0 || doBounds) {
					if (doBounds) {
						stopAnimations();
						if (!mCanDragX && !mCanDragY) {
							mPinchImageView.setEndPositionOnHandler(mPinchImageView.getCenterX(), mPinchImageView.getCenterY());
							mPinchImageView.needMoveToPosition(mPinchImageView.getCenterX(), mPinchImageView.getCenterY());
						} else {
							float moveToX;
							float moveToY;
							// On a draggable axis, the image moves by the overshoot found by
							// needDoBounds. For example, imageX 1300 with boundaryRight 1200 gives
							// -100, so it moves to 1200. Axes inside their limits keep the PointF
							// default of 0.
							moveToX = !mCanDragX ? mPinchImageView.getCenterX() : (mPinchImageView.getImageX() + pointF.x);
							moveToY = !mCanDragY ? mPinchImageView.getCenterY() : (mPinchImageView.getImageY() + pointF.y);
							mPinchImageView.setEndPositionOnHandler(moveToX, moveToY);
							mPinchImageView.needMoveToPosition(moveToX, moveToY);
						}
					} else {
						if (!mCanDragX && !mCanDragY) {
							mPinchImageView.setEndPositionOnHandler(mPinchImageView.getCenterX(), mPinchImageView.getCenterY());
							mPinchImageView.needMoveToPosition(mPinchImageView.getCenterX(), mPinchImageView.getCenterY());
						}
					}

					mPinchImageView.startZoomAnimationByHandler(oldScale, mCurrentScale);
				}
			}
		}

		/**
		 * A clamped scale ignores the new focal point and keeps the old mNextPoint. The limits are
		 * recomputed before the view and listeners get the result.
		 */
		protected void handleScale(float newScale, float newX, float newY) {
			mCurrentScale = newScale;

			// Check if the new scale scales the object past it's limits
			if (mCurrentScale > mMaxScale) {
				mCurrentScale = mMaxScale;
			} else if (mCurrentScale < mMinScale) {
				mCurrentScale = mMinScale;
			} else {
				mNextPoint.x = newX;
				mNextPoint.y = newY;
			}

			// Re-calculate boundaries since we have new scale
			calculateBoundaries();

			mPinchImageView.setScale(mCurrentScale);
			mPinchImageView.setPosition(mNextPoint.x, mNextPoint.y);

			if (mGestureImageViewListener != null) {
				mGestureImageViewListener.onScale(mPinchImageView.getInitalScale(), mCurrentScale, mMinScale);
				mGestureImageViewListener.onPosition(mNextPoint.x, mNextPoint.y);
			}

			if (mOnBitmapPinchGestureListener != null) {
				mOnBitmapPinchGestureListener.onScale(mPinchImageView, mPinchImageView.getInitalScale(), mCurrentScale, mMinScale);
			}

			mPinchImageView.redraw();
		}

		/**
		 * Skipped while the view reports an animation frame. mLastPoint advances even when no axis
		 * can drag, so deltas never pile up. Returns true only when a position was pushed to the
		 * view.
		 */
		protected boolean handleDrag(float newX, float newY) {
			boolean touched = false;
			if (mPinchImageView.getCurrentAnimationFrame() <= 0) {
				mCurrentPoint.x = newX;
				mCurrentPoint.y = newY;

				final float xDiff = mCurrentPoint.x - mLastPoint.x;
				final float yDiff = mCurrentPoint.y - mLastPoint.y;

				if (xDiff != 0.0f || yDiff != 0.0f) {
					if (mCanDragX || mMultiTouch) {// 如果可以拖动或者两指操作, then add the diff value to X position
						mNextPoint.x += xDiff;
					}

					if (mCanDragY || mMultiTouch) {// 如果可以拖动或者两指操作, then add the diff value to Y position
						mNextPoint.y += yDiff;
					}

					// Only one-finger drags are clamped to the limits.
					if (!mMultiTouch) { // 如果不是两个手指，则判断边界
						boundCoordinates();
					}

					mLastPoint.x = mCurrentPoint.x;
					mLastPoint.y = mCurrentPoint.y;

					if (mCanDragX || mCanDragY || mMultiTouch) {
						mPinchImageView.setPosition(mNextPoint.x, mNextPoint.y);
						touched = true;
						if (mGestureImageViewListener != null) {
							mGestureImageViewListener.onPosition(mNextPoint.x, mNextPoint.y);
						}
					}
				}
			}

			return touched;
		}

		/**
		 * Returns to the construction-time scale, centred, and pushes both to the view right away.
		 */
		public void reset() {
			mCurrentScale = mStartingScale;
			mLastScale = mCurrentScale;

			mNextPoint.x = mCenterX;
			mNextPoint.y = mCenterY;

			calculateBoundaries();
			mPinchImageView.setScale(mCurrentScale);
			mPinchImageView.setPosition(mNextPoint.x, mNextPoint.y);
			mPinchImageView.redraw();
		}

		/**
		 * Does not touch the slack, the centre or the limits; the new size takes effect at the
		 * next calculateBoundaries.
		 */
		public void setDisplayArea(int displayWidth, int displayHeight) {
			this.mDisplayWidth = displayWidth;
			this.mDisplayHeight = displayHeight;
		}

		public float getMaxScale() {
			return mMaxScale;
		}

		/**
		 * Read by handleScale, the zoom listener and the pinch branch of onTouch.
		 */
		public void setMaxScale(float maxScale) {
			this.mMaxScale = maxScale;
		}

		public float getMinScale() {
			return mMinScale;
		}

		public void setMinScale(float minScale) {
			this.mMinScale = minScale;
		}

		public void setCanvasWidth(int canvasWidth) {
			this.mCanvasWidth = canvasWidth;
		}

		public void setCanvasHeight(int canvasHeight) {
			this.mCanvasHeight = canvasHeight;
		}

		public void setFitScaleHorizontal(float fitscaleHorizontal) {
			this.mFitScaleHorizontal = fitscaleHorizontal;
		}

		public void setFitScaleVertical(float fitscaleVertical) {
			this.mFitScaleVertical = fitscaleVertical;
		}

		public void setCenterPoint(float centerX, float centerY) {
			mCenterX = centerX;
			mCenterY = centerY;
		}

		/**
		 * Shifts both drag points by the new point's offset from the centre (centre x 540, new x
		 * 600 gives +60). It also clears the pinch baseline so the next two-finger move rebuilds
		 * the scale vector.
		 */
		public void setNextPoint(float nextPointX, float nextPointY) {
			mNextPoint.x = nextPointX;
			mNextPoint.y = nextPointY;

			float XDiff = nextPointX - mCenterX;
			float YDiff = nextPointY - mCenterY;

			mCurrentPoint.x = mCurrentPoint.x + XDiff;
			mCurrentPoint.y = mCurrentPoint.y + YDiff;

			mLastPoint.x = mLastPoint.x + XDiff;
			mLastPoint.y = mLastPoint.y + YDiff;

			mInitialDistance = 0;
		}

		
		/**
		 * Previous positions of pointers 0 and 1, updated on every two-finger move for the
		 * rotation step.
		 */
		private double mPointPinchDownX1;
		private double mPointPinchDownY1;
		private double mPointPinchDownX2;
		private double mPointPinchDownY2;
		private double mLastSlope;

		
		/**
		 * Clamps only when the view enables bound adjustment. On an axis that cannot drag, both
		 * limits equal the centre, so the point is pinned there.
		 */
		protected void boundCoordinates() {
			if (mPinchImageView != null) {
				if (mPinchImageView.isEnableBoundAdjust()) {
					// mNextPoint.x和mNextPoint.y为移动和缩放最终计算中心位置，当缩放时，为缩放的中心位置；当移动时，为移动后的图像中心位置。
					if (mNextPoint.x < mBoundaryLeft) {
						mNextPoint.x = mBoundaryLeft;
					} else if (mNextPoint.x > mBoundaryRight) {
						mNextPoint.x = mBoundaryRight;
					}

					if (mNextPoint.y < mBoundaryTop) {
						mNextPoint.y = mBoundaryTop;
					} else if (mNextPoint.y > mBoundaryBottom) {
						mNextPoint.y = mBoundaryBottom;
					}
				}
			}
		}

		/**
		 * Checks the view's current image position, not mNextPoint. For each axis outside its
		 * limits, it writes the correction into pointF when one is given; null just asks whether
		 * any axis is out.
		 */
		protected boolean needDoBounds(PointF pointF) {
			boolean result = false;
			if (mPinchImageView.getImageX() < mBoundaryLeft) {
				if (pointF != null) {
					pointF.x = mBoundaryLeft - mPinchImageView.getImageX();
				}
				result = true;
			} else if (mPinchImageView.getImageX() > mBoundaryRight) {
				if (pointF != null) {
					pointF.x = mBoundaryRight - mPinchImageView.getImageX();
				}
				result = true;
			}

			if (mPinchImageView.getImageY() < mBoundaryTop) {
				if (pointF != null) {
					pointF.y = mBoundaryTop - mPinchImageView.getImageY();
				}
				result = true;
			} else if (mPinchImageView.getImageY() > mBoundaryBottom) {
				if (pointF != null) {
					pointF.y = mBoundaryBottom - mPinchImageView.getImageY();
				}
				result = true;
			}
			return result;
		}

		/**
		 * Example: a 1000 px wide image at scale 2 is 2000 px on a 1080 display, so diff is 460.
		 * While touched, 270 slack is added, giving left 540 - 460 - 270 = -190 and right 1270.
		 */
		protected void calculateBoundaries() {
			float diff;
			int drawableWidth = Math.round(mImageWidth * mCurrentScale);
			int drawableHeight = Math.round(mImageHeight * mCurrentScale);

			// Drawable is wider than display already
			mCanDragX = mTouched ? true : (drawableWidth > mDisplayWidth);

			// Drawable is taller than display already
			mCanDragY = mTouched ? true : (drawableHeight > mDisplayHeight);

			if (mCanDragX) {
				diff = (drawableWidth - mDisplayWidth) / 2.0f;

				// While touched, an image narrower than the display still counts as draggable.
				// diff is then negative, so it and the slack drop to 0, pinning the axis at the
				// centre.
				int BoundWidth = mTouched ? mBoundsWidth : 0;
				if (diff < 0) {
					diff = 0;
					BoundWidth = 0;
				}
				mBoundaryLeft = mCenterX - diff - BoundWidth;
				mBoundaryRight = mCenterX + diff + BoundWidth;

			} else {
				diff = (drawableWidth - mDisplayWidth) / 2.0f;
				if (diff < 0) {
					diff = 0;
				}
				// This branch only runs when the image fits (diff is at most 0, so it becomes 0),
				// making both limits equal the centre.
				mBoundaryLeft = mCenterX + diff;
				mBoundaryRight = mCenterX - diff;
			}

			if (mCanDragY) {
				diff = (drawableHeight - mDisplayHeight) / 2.0f;
				int BoundHeight = mTouched ? mBoundsHeight : 0;
				if (diff < 0) {
					diff = 0;
					BoundHeight = 0;
				}
				mBoundaryTop = mCenterY - diff - BoundHeight;
				mBoundaryBottom = mCenterY + diff + BoundHeight;

			} else {
				diff = (drawableHeight - mDisplayHeight) / 2.0f;
				if (diff < 0) {
					diff = 0;
				}
				mBoundaryTop = mCenterY + diff;
				mBoundaryBottom = mCenterY - diff;
			}
		}


	}

	/**
	 * Plays one PinchImageAnimation at a time. Each step passes the milliseconds since the
	 * previous step, and playback continues while update returns true, with up to 32 ms waits for
	 * the view to draw between frames. When idle, the thread waits on its own monitor until
	 * activate or finish notifies it.
	 */
	public static class AnimatorThread extends Thread {
		private final PinchImageView mPinchImageView;
		private boolean mIsRunning = false;
		private boolean mActive = false;
		/**
		 * activate resets this, so the first step measures from the moment play was called.
		 */
		private long mLastTime = -1;
		private PinchImageAnimation mPinchImageAnimation;

		public AnimatorThread(PinchImageView pinchImageView, String name) {
			super(name);
			this.mPinchImageView = pinchImageView;
		}

		@Override
		public void run() {
			mIsRunning = true;
			long time;
			while (mIsRunning) {
				while (mActive && mPinchImageAnimation != null) {
					time = System.currentTimeMillis();
					if (mActive) {
						mActive = mPinchImageAnimation.update(mPinchImageView, time - mLastTime);
						mPinchImageView.redraw();
						mLastTime = time;
					}
					while (mActive) {
						try {
							// Keeps waiting until a draw is reported; an interrupt ends the
							// animation.
							if (mPinchImageView.waitForDraw(32)) {
								break;
							}
						} catch (InterruptedException e) {
							mActive = false;
						}
					}
				}
				/* We wait until we have next animation */
				synchronized (AnimatorThread.this) {
					// The condition is rechecked under the lock that activate and finish also
					// hold, so a notify sent between the loops is not lost.
					if (mIsRunning && !(mActive && mPinchImageAnimation != null)) {
						try {
							AnimatorThread.this.wait();
						} catch (InterruptedException e) {
						}
					}
				}
			}
		}

		/**
		 * Ends the outer loop and wakes the thread if it is parked.
		 */
		public synchronized void finish() {
			mIsRunning = false;
			mActive = false;
			AnimatorThread.this.notifyAll();
		}

		/**
		 * Swaps the animation and re-activates; a running thread picks up the new one on its next
		 * inner-loop check.
		 */
		public void play(PinchImageAnimation pinchImageAnimation) {
			if (mActive) {
				cancel();
			}
			this.mPinchImageAnimation = pinchImageAnimation;
			activate();
		}

		public synchronized void activate() {
			mLastTime = System.currentTimeMillis();
			mActive = true;
			AnimatorThread.this.notifyAll();
		}

		/**
		 * Not synchronized and sends no notify; the thread leaves the inner loop the next time it
		 * reads mActive.
		 */
		public void cancel() {
			mActive = false;
		}

	}

	/**
	 * Returning true makes the fling detector report the event as handled, which is what triggers
	 * startFling in onTouch.
	 */
	public static class FlingListener extends GestureDetector.SimpleOnGestureListener {
		private float mVelocityX;
		private float mVelocityY;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mVelocityX = velocityX;
			mVelocityY = velocityY;
			return true;
		}

		public float getVelocityX() {
			return mVelocityX;
		}

		public float getVelocityY() {
			return mVelocityY;
		}
	}

	/**
	 * Callbacks the touch listener sends to an outside observer. A true result from onEventUp
	 * consumes the release and skips the snap-back.
	 */
	public interface OnBitmapPinchGestureListener {
		void onEventDown(PinchImageView bitmap, MotionEvent event);

		boolean onEventUp(PinchImageView bitmap);

		boolean onEventMove(PinchImageView bitmap, MotionEvent event);

		void onExitPinchMode(PinchImageView bitmap);

		void onScale(PinchImageView bitmap, float initialScale, float currentScale, float minScale);

		void onSizeChanged(PinchImageView bitmap, int cx, int cy, int oldcx, int oldcy);

		void onMultiPointStart(PinchImageView bitmap);

		void onMultiPointEnd(PinchImageView bitmap);
	}
}
