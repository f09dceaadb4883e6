/*
 * Shows the ImageView's bitmap only inside a pie wedge that starts at twelve o'clock and sweeps
 * clockwise in proportion to progress / maxProgress, drawn over the view's background. onDraw
 * paints the wedge into an offscreen mask bitmap, then draws the image into a second bitmap
 * through that mask with SRC_IN and copies the result to the screen. Both bitmaps are cached
 * across draws. The superclass onDraw is not called, so the image appears only through the mask.
 */
package com.taobao.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleProgressBar extends ImageView {
	private int progress = 0;
	private int maxProgress = 100;

	private int lastProgress = -1;
	private Bitmap maskBitmap = null;
	private Bitmap contentBitmap = null;
	private RectF arcBounds;

	public CircleProgressBar(Context context) {
		super(context);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置当前的进度值
	 * 
	 * @param val
	 */
	public void setProgress(int val) {
		// Negative values become 0; values above maxProgress are kept, and a sweep of 360 degrees
		// or more draws the full circle.
		progress = (val < 0) ? 0 : val;
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * 设置最大的进度值
	 * 
	 * @param val
	 */
	public void setMaxProgress(int val) {
		// Non-positive values are ignored, so onDraw cannot divide by zero; no redraw is requested
		// here.
		if (val > 0) {
			maxProgress = val;
		}
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();

		// The bitmaps are sized at the first draw and again whenever the view size changes. The
		// circle uses the width as its diameter. If an allocation fails, nothing is drawn at all,
		// not even the background.
		if (maskBitmap == null || maskBitmap.getWidth() != w || maskBitmap.getHeight() != h) {
			arcBounds = new RectF(0, 0, w, w);
			maskBitmap = null;
			try {
				maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		if (contentBitmap == null || contentBitmap.getWidth() != w || contentBitmap.getHeight() != h) {
			contentBitmap = null;
			try {
				contentBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		if (lastProgress != progress) {
			lastProgress = progress;
		}

		if (maskBitmap != null && contentBitmap != null) {
			// Integer arithmetic runs before the float conversion: progress 25 of 100 gives 9000 /
			// 100 = 90 degrees, a quarter; progress 1 of 400 gives 0.
			float sweep = progress * 360 / maxProgress;
			maskBitmap.eraseColor(0);// 数字0，即透明区域
			Canvas cv = new Canvas(maskBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(0xFF000000);
			// 从正上方开始画扇形
			cv.drawArc(arcBounds, 270.0f, sweep, true, paint);
			
			cv.save(Canvas.ALL_SAVE_FLAG);

			// The drawable must be a BitmapDrawable or null, or the cast below throws.
			Drawable bd = getBackground();
			if (bd != null) {
				bd.setBounds(0, 0, w, h);
				bd.draw(canvas);
			}

			// 自身内容
			contentBitmap.eraseColor(0);
			Canvas cv1 = new Canvas(contentBitmap);
			BitmapDrawable bmpdarwable = (BitmapDrawable)this.getDrawable();
			if(bmpdarwable != null){
				Bitmap bmpiv = bmpdarwable.getBitmap();
				if (bmpiv != null && !bmpiv.isRecycled()) {
					if (contentBitmap != null && !contentBitmap.isRecycled()) {
						cv1.drawBitmap(maskBitmap, 0.0f, 0.0f, null);
						paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//src_in ,只保留遮罩区域内的内容
						// The image is drawn at its own pixel size from the top-left corner, not
						// scaled to the view.
						cv1.drawBitmap(bmpiv, 0.0f, 0.0f, paint);
						cv1.save(Canvas.ALL_SAVE_FLAG);

						// 画自身内容到目标
						paint.setXfermode(null);
						canvas.drawBitmap(contentBitmap, 0.0f, 0.0f, null);
					}
				}
			}
		}
	}

	@Override
	public void finalize() {
	}
}
