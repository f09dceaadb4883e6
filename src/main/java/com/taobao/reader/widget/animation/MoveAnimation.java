/*
 * Moves the image in a straight line from the position it has on the first update to the target
 * given to setTarget. The move finishes after 100 ms of summed frame time. Each update reports the
 * new position and returns true while frames remain.
 */
package com.taobao.reader.widget.animation;

import com.taobao.reader.widget.PinchImageView;

/**
 * Moves an image from where it is to a target position over a short time.
 */
public class MoveAnimation implements PinchImageAnimation {

	public interface MoveAnimationListener {
		public void onMove(float x, float y);
	}

	private static final long ANIMATION_DURATION_MS = 100;

	private boolean mFirstFrame = true;
	private float mStartX;
	private float mStartY;
	private float mTargetX;
	private float mTargetY;
	private long mTotalTime = 0;
	private MoveAnimationListener mMoveAnimationListener;

	@Override
	public boolean update(PinchImageView view, long time) {
		if (mFirstFrame) {
			mFirstFrame = false;
			mStartX = view.getImageX();
			mStartY = view.getImageY();
		}
		mTotalTime += time;
		// Example: 16 ms frames give ratios 0.16, 0.32 and so on up to 0.96, then clamp to 1.0 on
		// the seventh frame, so the last reported position is exactly the target.
		float ratio = Math.min(1.0f, (float) mTotalTime / (float) ANIMATION_DURATION_MS);
		if (mMoveAnimationListener != null) {
			mMoveAnimationListener.onMove(mStartX + (mTargetX - mStartX) * ratio, mStartY + (mTargetY - mStartY) * ratio);
		}
		return ratio < 1.0f;
	}

	public void setMoveAnimationListener(MoveAnimationListener listener) {
		this.mMoveAnimationListener = listener;
	}

	public void setTarget(float x, float y) {
		this.mTargetX = x;
		this.mTargetY = y;
	}
}
