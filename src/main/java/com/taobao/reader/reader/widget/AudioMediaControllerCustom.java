/*
 * Drives an AudioViewCustom from a horizontal bar with a play/pause button, optional previous/next
 * buttons, a seek bar and an "mm:ss/mm:ss" label. The audio view links itself through setAudioView
 * and calls updatePausePlay and setProgress when its state changes. While audio plays, a runnable
 * reposts itself every second to refresh the bar. Pressing play/pause or releasing the seek bar
 * shows the bar and, unless always-showing is set, schedules it to hide after three seconds. Both
 * runnables are removed when the view leaves the window.
 */
package com.taobao.reader.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taobao.reader.R;

import java.util.Locale;

/**
 * 音频的控制条：上一段、播放/暂停、下一段、进度条和时间。播放时每秒刷新进度；
 * 不总是显示时，几秒无操作后隐藏。
 */
public class AudioMediaControllerCustom extends LinearLayout {

	private static final int SHOW_TIMEOUT_MS = 3000;
	private static final int PROGRESS_INTERVAL_MS = 1000;

	private final ImageButton mPrevButton;
	private final ImageButton mPauseButton;
	private final ImageButton mNextButton;
	private final SeekBar mProgress;
	private final TextView mTime;
	private AudioViewCustom mAudioView;
	private boolean mAlwaysShowing = false;
	/**
	 * True while the user holds the seek bar thumb, so that setProgress skips its updates and the
	 * periodic refresh does not pull the thumb back.
	 */
	private boolean mDragging = false;

	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			// The flag is read again when the runnable runs, so a hide posted before
			// always-showing was turned on still leaves the bar visible.
			if (!mAlwaysShowing) {
				setVisibility(View.GONE);
			}
		}
	};

	private final Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			// It refreshes once and then reposts only while playing, so the loop stops by itself
			// on pause or completion; updatePausePlay starts it again.
			setProgress();
			if (mAudioView != null && mAudioView.isPlaying()) {
				postDelayed(this, PROGRESS_INTERVAL_MS);
			}
		}
	};

	public AudioMediaControllerCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mPrevButton = createButton(context, R.drawable.reader_media_previous);
		mPauseButton = createButton(context, R.drawable.reader_media_play);
		mNextButton = createButton(context, R.drawable.reader_media_next);
		mPrevButton.setVisibility(View.GONE);
		mNextButton.setVisibility(View.GONE);
		mProgress = new SeekBar(context);
		// Progress is kept in thousandths of the duration, so any duration maps onto 0 to 1000.
		mProgress.setMax(1000);
		mTime = new TextView(context);
		addView(mPrevButton);
		addView(mPauseButton);
		addView(mNextButton);
		// A width of 0 with weight 1 gives the seek bar all the width left over by the buttons and
		// the time label.
		addView(mProgress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		addView(mTime);

		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPauseResume();
				show();
			}
		});
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mDragging = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && mAudioView != null) {
					// This is computed in long because duration times progress can pass the int
					// range: 3,000,000 ms times 1000 is 3e9. A duration of 120,000 ms at progress
					// 250 gives 30,000 ms.
					long position = (long) mAudioView.getDuration() * progress / 1000L;
					mAudioView.seekTo((int) position);
					mTime.setText(formatTime((int) position) + "/" + formatTime(mAudioView.getDuration()));
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mDragging = false;
				setProgress();
				show();
			}
		});
	}

	private static ImageButton createButton(Context context, int drawable) {
		ImageButton button = new ImageButton(context);
		button.setImageResource(drawable);
		button.setBackgroundDrawable(null);
		return button;
	}

	void setAudioView(AudioViewCustom audioView) {
		mAudioView = audioView;
	}

	/** 为 true 时控制条一直显示 */
	public void setAlwaysShowing(boolean alwaysShowing) {
		mAlwaysShowing = alwaysShowing;
		if (alwaysShowing) {
			removeCallbacks(mHideRunnable);
			setVisibility(View.VISIBLE);
		}
	}

	/** 下一段、上一段按钮的点击；为 null 的按钮不显示 */
	public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
		// The next listener comes first and prev second; a null listener also hides its button.
		mNextButton.setOnClickListener(next);
		mNextButton.setVisibility(next == null ? View.GONE : View.VISIBLE);
		mPrevButton.setOnClickListener(prev);
		mPrevButton.setVisibility(prev == null ? View.GONE : View.VISIBLE);
	}

	private void show() {
		setVisibility(View.VISIBLE);
		removeCallbacks(mHideRunnable);
		if (!mAlwaysShowing) {
			postDelayed(mHideRunnable, SHOW_TIMEOUT_MS);
		}
	}

	private void doPauseResume() {
		if (mAudioView == null) {
			return;
		}
		if (mAudioView.isPlaying()) {
			mAudioView.pause();
		} else {
			mAudioView.requestStart();
		}
		// The icon is set from the real player state, because requestStart may only ask for
		// preparation without starting anything.
		updatePausePlay();
	}

	void updatePausePlay() {
		boolean playing = mAudioView != null && mAudioView.isPlaying();
		mPauseButton.setImageResource(playing ? R.drawable.reader_media_pause : R.drawable.reader_media_play);
		// Removing before posting keeps a single refresh loop running, even when this is called
		// many times.
		removeCallbacks(mProgressRunnable);
		if (playing) {
			post(mProgressRunnable);
		}
	}

	void setProgress() {
		if (mAudioView == null || mDragging) {
			return;
		}
		int duration = mAudioView.getDuration();
		int position = mAudioView.getCurrentPosition();
		// A zero duration gives 0 to avoid dividing by zero. Position 30,000 of 120,000 ms gives
		// 250.
		mProgress.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
		mTime.setText(formatTime(position) + "/" + formatTime(duration));
	}

	private static String formatTime(int timeMs) {
		// 125,400 ms gives 125 s and "02:05". Minutes do not wrap at 60, so 3725 s gives "62:05".
		int totalSeconds = timeMs / 1000;
		return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// This stops both pending runnables from touching the view after it is detached.
		removeCallbacks(mHideRunnable);
		removeCallbacks(mProgressRunnable);
	}
}
