/*
 * Scales the image from the scale it has on the first update to mZoom times that scale over 200 ms
 * of summed frame time. The position moves with it so the touch point keeps its place. The last
 * frame calls onComplete and returns false. reset() lets the same instance run again, and the
 * start state is read from the view again.
 */
package com.taobao.reader.widget.animation;

import com.taobao.reader.widget.PinchImageView;

/**
 * Zooms an image by a ratio of its current scale around a touch point, over a short time.
 */
public class ZoomAnimation implements PinchImageAnimation {

	public interface ZoomAnimationListener {
		public void onZoom(float scale, float x, float y);

		public void onComplete();
	}

	private static final long ANIMATION_DURATION_MS = 200;

	private boolean mFirstFrame = true;
	private float mZoom;
	private float mTouchX;
	private float mTouchY;
	private float mStartX;
	private float mStartY;
	private float mStartScale;
	private float mScaleDiff;
	private long mTotalTime = 0;
	private ZoomAnimationListener mZoomAnimationListener;

	@Override
	public boolean update(PinchImageView view, long time) {
		if (mFirstFrame) {
			mFirstFrame = false;
			mStartX = view.getImageX();
			mStartY = view.getImageY();
			mStartScale = view.getScale();
			// Example: a zoom of 2 at scale 1.5 gives a difference of 1.5, so the scale runs from
			// 1.5 to 3.0.
			mScaleDiff = (mZoom * mStartScale) - mStartScale;
		}
		mTotalTime += time;
		float ratio = Math.min(1.0f, (float) mTotalTime / (float) ANIMATION_DURATION_MS);
		float newScale = mStartScale + mScaleDiff * ratio;
		// The point under the touch stays where it is while the image grows or shrinks around it.
		float factor = newScale / mStartScale;
		// Example: touch at x 100, image at x 40, factor 2 gives 100 + (40 - 100) * 2 = -20; the
		// touched pixel, now 120 px in, stays at x 100.
		float newX = mTouchX + (mStartX - mTouchX) * factor;
		float newY = mTouchY + (mStartY - mTouchY) * factor;
		if (mZoomAnimationListener != null) {
			mZoomAnimationListener.onZoom(newScale, newX, newY);
		}
		if (ratio >= 1.0f) {
			if (mZoomAnimationListener != null) {
				mZoomAnimationListener.onComplete();
			}
			return false;
		}
		return true;
	}

	public void reset() {
		mFirstFrame = true;
		mTotalTime = 0;
	}

	public void setZoom(float zoom) {
		this.mZoom = zoom;
	}

	public void setTouchX(float touchX) {
		this.mTouchX = touchX;
	}

	public void setTouchY(float touchY) {
		this.mTouchY = touchY;
	}

	public void setZoomAnimationListener(ZoomAnimationListener listener) {
		this.mZoomAnimationListener = listener;
	}
}
