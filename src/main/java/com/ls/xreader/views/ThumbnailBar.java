/*
 * Shows page thumbnails as a horizontally scrolling row, one fixed-size ImageView per page, and
 * marks the current page by its background colour. Thumbnails are appended in page order, and each
 * thumbnail's position in the row is the page index it reports when tapped. setCurrent recolours
 * every thumbnail and smoothly scrolls to centre the current one.
 */
package com.ls.xreader.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A strip of page thumbnails along the bottom of the story; the current page's is marked.
 */
public class ThumbnailBar extends HorizontalScrollView {

	/**
	 * Receives the zero-based index of the tapped thumbnail, which is its position in the row.
	 */
	public interface OnThumbnailClickListener {
		public void onThumbnailClick(int index);
	}

	private final LinearLayout strip;
	private final int thumbWidth;
	private final int thumbHeight;
	private final int padding;
	private OnThumbnailClickListener listener;

	public ThumbnailBar(Context context) {
		super(context);
		// Sizes are in dp, turned into whole pixels: at density 2 a thumbnail is 120 by 160 px
		// with 8 px padding; the cast drops any fraction.
		float density = context.getResources().getDisplayMetrics().density;
		thumbWidth = (int) (60 * density);
		thumbHeight = (int) (80 * density);
		padding = (int) (4 * density);
		setBackgroundColor(Color.argb(0xaa, 0, 0, 0));
		setHorizontalScrollBarEnabled(false);
		strip = new LinearLayout(context);
		strip.setOrientation(LinearLayout.HORIZONTAL);
		strip.setPadding(padding, padding, padding, padding);
		addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnThumbnailClickListener(OnThumbnailClickListener listener) {
		this.listener = listener;
	}

	/** Adds the next page's thumbnail; null shows an empty frame. */
	public void addThumbnail(Bitmap bitmap) {
		// The index is the child count before the add, so the first thumbnail is 0, the second 1,
		// and so on; this only matches page numbers if thumbnails are added in page order and none
		// are removed.
		final int index = strip.getChildCount();
		ImageView image = new ImageView(getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setBackgroundColor(Color.DKGRAY);
		image.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read when the tap happens, so one set after the thumbnails were
				// added still gets the taps.
				if (listener != null) {
					listener.onThumbnailClick(index);
				}
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);
		params.rightMargin = padding;
		strip.addView(image, params);
	}

	/** Marks the thumbnail of page index and scrolls it into view. */
	public void setCurrent(int index) {
		// The half padding around each image lets the background show as a frame: white for the
		// current page, dark grey for the rest. An index outside the row marks none.
		for (int i = 0; i < strip.getChildCount(); i++) {
			strip.getChildAt(i).setBackgroundColor(i == index ? Color.WHITE : Color.DKGRAY);
		}
		View current = strip.getChildAt(index);
		if (current != null) {
			// Centres the thumbnail: with a 360 px bar, 120 px thumbnails and left at 600, it
			// scrolls to 600 - 120 = 480; near the start the result is negative and is clamped to
			// 0.
			smoothScrollTo(Math.max(0, current.getLeft() - (getWidth() - current.getWidth()) / 2), 0);
		}
	}
}
