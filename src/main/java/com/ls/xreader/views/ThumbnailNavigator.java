package com.ls.xreader.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.ls.xreader.b.StoryControl;

import java.util.List;

/**
 * Fills a ThumbnailBar with the story's page thumbnails, shows or hides it, keeps its mark on the
 * current page, and turns to the page whose thumbnail is tapped.
 */
public class ThumbnailNavigator implements ThumbnailBar.OnThumbnailClickListener {

	private final ThumbnailBar bar;
	private StoryControl storyControl;

	public ThumbnailNavigator(Context context, ThumbnailBar bar, List<String> thumbImageUrls) {
		this.bar = bar;
		bar.setOnThumbnailClickListener(this);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		for (String path : thumbImageUrls) {
			Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path, options);
			bar.addThumbnail(bitmap);
		}
	}

	public void setStoryControl(StoryControl storyControl) {
		this.storyControl = storyControl;
	}

	private boolean isShown() {
		return bar.getVisibility() == View.VISIBLE;
	}

	/** Shows the bar if it is hidden, hides it if it is shown. */
	public void toggle() {
		if (isShown()) {
			bar.setVisibility(View.INVISIBLE);
		} else {
			bar.setVisibility(View.VISIBLE);
			if (storyControl != null) {
				bar.setCurrent(storyControl.getCurrentPage());
			}
		}
	}

	public void onPageChanged(int index) {
		bar.setCurrent(index);
	}

	@Override
	public void onThumbnailClick(int index) {
		if (storyControl != null) {
			storyControl.gotoPage(index);
		}
	}
}
