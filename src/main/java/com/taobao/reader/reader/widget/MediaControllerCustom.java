/*
 * Adds a full-screen toggle button, pinned top-right, to the platform MediaController. Clicking it
 * moves the linked VideoViewCustom in or out of full screen and then updates the icon. The button
 * is created on the first setAnchorView, re-added on later calls, and shown or hidden by
 * setFullScreenEnable.
 */
package com.taobao.reader.reader.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;

import com.taobao.reader.R;

/**
 * 视频的播放控制条（播放/暂停、进度、快进快退），可以多一个全屏按钮，点它让视频进入或退出全屏。
 */
public class MediaControllerCustom extends MediaController {

	private boolean mFullScreenEnable = false;
	private ImageButton mFullScreenButton;
	private VideoViewCustom mVideoView;

	public MediaControllerCustom(Context context) {
		super(context);
	}

	public void setFullScreenEnable(boolean enable) {
		mFullScreenEnable = enable;
		if (mFullScreenButton != null) {
			mFullScreenButton.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}

	void setVideoView(VideoViewCustom videoView) {
		mVideoView = videoView;
	}

	@Override
	public void setAnchorView(View view) {
		super.setAnchorView(view);
		// The button is created only once; on later calls it is first detached, because a view can
		// have only one parent.
		if (mFullScreenButton == null) {
			mFullScreenButton = new ImageButton(getContext());
			mFullScreenButton.setBackgroundDrawable(null);
			mFullScreenButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mVideoView == null) {
						return;
					}
					if (mVideoView.isFullScreen()) {
						mVideoView.exitFullScreen();
					} else {
						mVideoView.enterFullScreen();
					}
					updateFullScreen();
				}
			});
		} else if (mFullScreenButton.getParent() != null) {
			removeView(mFullScreenButton);
		}
		addView(mFullScreenButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
		// Visibility is applied again because setFullScreenEnable may have been called before the
		// button existed.
		mFullScreenButton.setVisibility(mFullScreenEnable ? View.VISIBLE : View.GONE);
		updateFullScreen();
	}

	private void updateFullScreen() {
		if (mFullScreenButton != null) {
			boolean full = mVideoView != null && mVideoView.isFullScreen();
			// When full screen is on, the shrink icon is shown; otherwise the stretch icon is
			// shown.
			mFullScreenButton.setImageResource(full ? R.drawable.reader_media_fullscreen_shrink
					: R.drawable.reader_media_fullscreen_stretch);
		}
	}
}
