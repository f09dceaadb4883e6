package com.ls.xreader.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

/**
 * Lies over a story page while it loads, showing the page's thumbnail (or black), and goes away
 * once the page has loaded.
 */
public class CoverView extends ImageView {

	public CoverView(Context context, String thumbPath) {
		super(context);
		setBackgroundColor(Color.BLACK);
		setScaleType(ScaleType.FIT_CENTER);
		if (thumbPath != null) {
			Bitmap thumb = BitmapFactory.decodeFile(thumbPath);
			if (thumb != null) {
				setImageBitmap(thumb);
			}
		}
	}

	public void hide() {
		setVisibility(GONE);
	}
}
