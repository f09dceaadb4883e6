/*
 * Plays one audio file at a time with a MediaPlayer. Its own mState (idle, preparing, prepared,
 * playing, paused, completed, error) decides which player calls are allowed. setAudioPath releases
 * any earlier player and prepares the new one asynchronously; calling start during preparation
 * sets a flag, and the prepared callback then starts playback. Each state change pushes the icon
 * and progress to the linked AudioMediaControllerCustom. requestStart, used by the controller's
 * button, either plays a ready player or asks the AudioPlayerStatusListener to prepare one.
 */
package com.taobao.reader.reader.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;

/**
 * 页面中的音频：用 MediaPlayer 播放一个文件，由 {@link AudioMediaControllerCustom} 控制并显示进度。
 * 还没准备好播放时点播放，由 {@link AudioPlayerStatusListener} 去准备。
 */
public class AudioViewCustom extends View {

	public interface AudioPlayerStatusListener {
		/** 要播放，但还没有准备好的音频 */
		public void needPrepareStart(AudioViewCustom audioViewCustom, View view);
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_COMPLETED = 5;
	private static final int STATE_ERROR = -1;

	private MediaPlayer mMediaPlayer;
	private int mState = STATE_IDLE;
	/**
	 * Set when start is called during preparation; it is cleared by release and by each new path.
	 */
	private boolean mStartWhenPrepared = false;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private AudioMediaControllerCustom mMediaController;
	private AudioPlayerStatusListener mAudioPlayerStatusListener;
	private int mChapterIndex;

	public AudioViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 所在的章节与章内页 */
	public void setChapterInfo(int chapterIndex, int chapterPage) {
		mChapterIndex = chapterIndex;
	}

	public int getChapterIndex() {
		return mChapterIndex;
	}

	public void setMediaController(AudioMediaControllerCustom controller) {
		mMediaController = controller;
		if (controller != null) {
			// The link goes both ways so the controller can read duration and position here; the
			// icon and progress are then synced at once.
			controller.setAudioView(this);
			controller.updatePausePlay();
			controller.setProgress();
		}
	}

	public void setAudioPlayerManagerListener(AudioPlayerStatusListener listener) {
		mAudioPlayerStatusListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	/** 打开文件并异步准备，准备好后通知 OnPreparedListener */
	public void setAudioPath(String path) {
		// Releasing first keeps one player at most and puts the state back to idle.
		release();
		mStartWhenPrepared = false;
		MediaPlayer player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The state is set before the outside listener runs, so that listener can already
				// call start.
				mState = STATE_PREPARED;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
				// mState is read again because the outside listener may have started or stopped
				// playback already; this avoids a second start.
				if (mStartWhenPrepared && mState == STATE_PREPARED) {
					start();
				}
				updateController();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mState = STATE_COMPLETED;
				updateController();
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mp);
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mState = STATE_ERROR;
				updateController();
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}
		});
		// The player is stored before setDataSource, so a failing path still leaves it for a later
		// release.
		mMediaPlayer = player;
		try {
			player.setDataSource(path);
			mState = STATE_PREPARING;
			player.prepareAsync();
		} catch (IOException e) {
			// After a failure start does nothing, and requestStart goes to the listener to prepare
			// again.
			mState = STATE_ERROR;
		} catch (IllegalStateException e) {
			mState = STATE_ERROR;
		}
	}

	public void start() {
		// Playback can start from prepared, paused or completed; in idle or error the call is
		// ignored.
		if (mMediaPlayer != null && (mState == STATE_PREPARED || mState == STATE_PAUSED || mState == STATE_COMPLETED)) {
			mMediaPlayer.start();
			mState = STATE_PLAYING;
			updateController();
		} else if (mState == STATE_PREPARING) {
			mStartWhenPrepared = true;
		}
	}

	/** 播放按钮：能播放就播放，还没准备好就请监听者准备 */
	void requestStart() {
		// During preparation nothing happens here, and the start flag is not set either.
		if (isInPlayOrPause() || mState == STATE_COMPLETED) {
			start();
		} else if (mState != STATE_PREPARING && mAudioPlayerStatusListener != null) {
			mAudioPlayerStatusListener.needPrepareStart(this, (View) getParent());
		}
	}

	public void pause() {
		// The controller is not updated here; doPauseResume refreshes the icon after calling this.
		if (mMediaPlayer != null && mState == STATE_PLAYING) {
			mMediaPlayer.pause();
			mState = STATE_PAUSED;
		}
	}

	public void stopPlayback() {
		release();
		updateController();
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mState = STATE_IDLE;
		mStartWhenPrepared = false;
	}

	public boolean isPlaying() {
		// The player itself is also asked, so the result is false if the player stopped on its
		// own.
		return mMediaPlayer != null && mState == STATE_PLAYING && mMediaPlayer.isPlaying();
	}

	/** 已准备好，正在播放或暂停 */
	public boolean isInPlayOrPause() {
		return mState == STATE_PREPARED || mState == STATE_PLAYING || mState == STATE_PAUSED;
	}

	int getDuration() {
		// Duration is still reported after completion, but position is 0 then, so the bar goes
		// back to the start once playback ends.
		return mMediaPlayer != null && (isInPlayOrPause() || mState == STATE_COMPLETED) ? mMediaPlayer.getDuration() : 0;
	}

	int getCurrentPosition() {
		return mMediaPlayer != null && isInPlayOrPause() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	void seekTo(int position) {
		// Seeking is ignored outside prepared, playing or paused, including after completion.
		if (mMediaPlayer != null && isInPlayOrPause()) {
			mMediaPlayer.seekTo(position);
		}
	}

	/** 控制条上的播放/暂停按钮按当前状态显示 */
	public void updatePausePlay() {
		if (mMediaController != null) {
			mMediaController.updatePausePlay();
		}
	}

	/** 控制条显示当前进度 */
	public void setProgress() {
		if (mMediaController != null) {
			mMediaController.setProgress();
		}
	}

	private void updateController() {
		updatePausePlay();
		setProgress();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Leaving the window releases the player and resets the controller display.
		stopPlayback();
	}
}
