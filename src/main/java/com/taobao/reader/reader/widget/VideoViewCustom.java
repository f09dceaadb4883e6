/*
 * A VideoView that tracks its own playback state by wrapping the platform listeners. The
 * constructor sets internal prepared, completion and error listeners on the superclass; the public
 * setters only store the caller's listeners, and the internal ones pass events on to them. start,
 * pause, stopPlayback and the callbacks update mState and tell the OnPlayStateListener when
 * playback starts or stops. Full screen moves the view itself into the window's content frame,
 * remembering its parent, index and layout params so exitFullScreen can put it back.
 */
package com.taobao.reader.reader.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * 页面中的视频。记下播放状态（准备中、播放、暂停），播放开始与停止时通知监听者，
 * 并可以铺满整个界面播放（全屏）再回到页面中原来的位置。
 */
public class VideoViewCustom extends VideoView {

	public interface OnPlayStateListener {
		public void onPlayStateChange(boolean start);
	}

	public interface OnFullScreenListener {
		public void fullScreenChange(boolean isFullScreen);
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_COMPLETED = 5;
	private static final int STATE_ERROR = -1;

	private int mState = STATE_IDLE;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private OnPlayStateListener mOnPlayStateListener;
	private OnFullScreenListener mOnFullScreenListener;

	private boolean mFullScreen = false;
	private ViewGroup mOriginalParent;
	private int mOriginalIndex;
	private ViewGroup.LayoutParams mOriginalParams;

	public VideoViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// super is used because this class's overrides only store listeners and would never reach
		// the player.
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Only a preparing state moves forward, so preparation that ends after
				// stopPlayback leaves the state idle.
				if (mState == STATE_PREPARING) {
					mState = STATE_PREPARED;
				}
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
			}
		});
		super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mState = STATE_COMPLETED;
				notifyPlayState(false);
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mp);
				}
			}
		});
		super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mState = STATE_ERROR;
				notifyPlayState(false);
				// Returns true only if the caller's listener handled the error; otherwise
				// VideoView goes on with its own error handling.
				return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
			}
		});
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnPlayStateListener(OnPlayStateListener listener) {
		mOnPlayStateListener = listener;
	}

	public void setOnFullScrrenListener(OnFullScreenListener listener) {
		mOnFullScreenListener = listener;
	}

	public void setMediaController(MediaControllerCustom controller) {
		super.setMediaController(controller);
		if (controller != null) {
			controller.setVideoView(this);
		}
	}

	@Override
	public void setVideoPath(String path) {
		// The state is set before super so that the prepared callback can move it to prepared.
		mState = STATE_PREPARING;
		super.setVideoPath(path);
	}

	@Override
	public void start() {
		super.start();
		// In idle or error the state stays as it is. In any other state listeners are told of a
		// start on every call, even if already playing.
		if (mState != STATE_IDLE && mState != STATE_ERROR) {
			mState = STATE_PLAYING;
			notifyPlayState(true);
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (mState == STATE_PLAYING) {
			mState = STATE_PAUSED;
		}
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		// A stop is reported only if playback had started and was not already reported as ended.
		boolean wasActive = mState == STATE_PLAYING || mState == STATE_PAUSED;
		mState = STATE_IDLE;
		if (wasActive) {
			notifyPlayState(false);
		}
	}

	/** 已准备好，正在播放或暂停 */
	public boolean isInPlayOrPause() {
		return mState == STATE_PREPARED || mState == STATE_PLAYING || mState == STATE_PAUSED;
	}

	public boolean isInPlayPreparing() {
		return mState == STATE_PREPARING;
	}

	private void notifyPlayState(boolean start) {
		if (mOnPlayStateListener != null) {
			mOnPlayStateListener.onPlayStateChange(start);
		}
	}

	public boolean isFullScreen() {
		return mFullScreen;
	}

	/** 移到界面的内容区，铺满播放 */
	public void enterFullScreen() {
		if (mFullScreen || !(getParent() instanceof ViewGroup)) {
			return;
		}
		// android.R.id.content is the activity's content frame, under which the video can fill the
		// window.
		View content = getRootView().findViewById(android.R.id.content);
		if (!(content instanceof ViewGroup)) {
			return;
		}
		mOriginalParent = (ViewGroup) getParent();
		mOriginalIndex = mOriginalParent.indexOfChild(this);
		mOriginalParams = getLayoutParams();
		// Index -1 appends the view, so it is drawn above the other content.
		moveTo((ViewGroup) content, -1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mFullScreen = true;
		if (mOnFullScreenListener != null) {
			mOnFullScreenListener.fullScreenChange(true);
		}
	}

	/** 回到页面中原来的位置 */
	public void exitFullScreen() {
		if (!mFullScreen) {
			return;
		}
		// The flag is cleared first, so the listener and later calls see the view as no longer
		// full screen.
		mFullScreen = false;
		if (mOriginalParent != null) {
			moveTo(mOriginalParent, mOriginalIndex, mOriginalParams);
			mOriginalParent = null;
		}
		if (mOnFullScreenListener != null) {
			mOnFullScreenListener.fullScreenChange(false);
		}
	}

	/** 换到别的父View下；视频面在此重建，所以记下进度，重建后接着播 */
	private void moveTo(ViewGroup parent, int index, ViewGroup.LayoutParams params) {
		// Playing state and position are captured before removal, because the video surface is
		// rebuilt after the move.
		boolean playing = isPlaying();
		int position = getCurrentPosition();
		((ViewGroup) getParent()).removeView(this);
		parent.addView(this, index, params);
		requestFocus();
		// super.start resumes without changing mState or telling the listeners again, because the
		// playback state has not changed.
		if (isInPlayOrPause()) {
			seekTo(position);
			if (playing) {
				super.start();
			}
		}
	}
}
