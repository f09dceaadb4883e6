package com.taobao.reader.widget.animation;

import com.taobao.reader.widget.PinchImageView;

/**
 * Keeps an image moving after a fling, slowing it down on every step until it stops.
 */
public class FlingAnimation implements PinchImageAnimation {

	public interface FlingAnimationListener {
		public void onMove(float moveX, float moveY);

		public void onComplete();
	}

	/** Share of the velocity that is kept on each step */
	private static final float FACTOR = 0.95f;
	/** Below this speed (pixels per second) the fling stops */
	private static final float THRESHOLD = 10f;

	private float mVelocityX;
	private float mVelocityY;
	private FlingAnimationListener mListener;

	@Override
	public boolean update(PinchImageView view, long time) {
		float seconds = time / 1000.0f;
		float dx = mVelocityX * seconds;
		float dy = mVelocityY * seconds;
		mVelocityX *= FACTOR;
		mVelocityY *= FACTOR;
		boolean active = Math.abs(mVelocityX) > THRESHOLD || Math.abs(mVelocityY) > THRESHOLD;
		if (mListener != null) {
			mListener.onMove(dx, dy);
			if (!active) {
				mListener.onComplete();
			}
		}
		return active;
	}

	public void setVelocityX(float velocityX) {
		this.mVelocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.mVelocityY = velocityY;
	}

	public void setListener(FlingAnimationListener listener) {
		this.mListener = listener;
	}
}
