/*
 * Shows the ImageView's bitmap only inside a pie sector that grows clockwise from twelve o'clock,
 * sweeping progress/max of 360 degrees. onDraw paints the sector in black into an offscreen mask,
 * copies the mask into a second bitmap, and draws the image over it with SRC_IN, so only pixels
 * inside the sector survive. The background is drawn first, then the composed bitmap, and
 * ImageView's own drawing is not called. Both offscreen bitmaps are recreated when the view size
 * changes, and if either allocation runs out of memory the frame is skipped.
 */
package com.taobao.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形的进度条
 */
public class CircleProgressBar extends ImageView {

	// 进度值(当前进度)
	private int mProgress = 0;
	// 进度最大值
	private int mMaxProgress = 100;
	// 当前取值
	private int mCurProgress = -1;
	// 遮罩图层
	private Bitmap mBitmapMask = null;
	// 要填充的图像
	private Bitmap mBitmapFill = null;

	// 画笔
	private Paint mPaint = new Paint();
	// 画布
	private Canvas mDrawCanvas = new Canvas();
	// 混合模式
	private PorterDuffXfermode mXformode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

	private RectF mOvals;

	public CircleProgressBar(Context context) {
        super(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);    }

    /**
	 * 设置当前进度
	 * 
	 * @param val
	 *            要设置的进度
	 */
	public void setProgress(int val) {
		// Negative values become 0, while values above the maximum are kept; a sweep of 360 or
		// more draws the full circle.
		mProgress = val >= 0 ? val : 0;
		invalidate();
	}

	/**
	 * 获取当前进度
	 */
	public int getProgress() {
		return mProgress;
	}

	/**
	 * 设置进度最大值
	 * 
	 * @param val
	 *            要设置的最大值
	 */
	public void setMaxProgress(int val) {
		// Non-positive values are ignored, so the divisor in onDraw is never 0.
		if (val > 0) {
			mMaxProgress = val;
		}
	}

	/**
	 * 获取进度最大值
	 */
	public int getMaxProgress() {
		return mMaxProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int widthPixe = getWidth();
		int heightPixe = getHeight();

		// 创建长位图
		if (mBitmapMask == null || mBitmapMask.getWidth() != widthPixe || mBitmapMask.getHeight() != heightPixe) {
			// The oval and both bitmaps are sized on first draw and again when the view size
			// changes. The oval uses the width for both sides, giving a circle anchored at the
			// top-left.
			mOvals = new RectF(0, 0, widthPixe, widthPixe);
			mBitmapMask = null;
			try {//容易产生OOM
				mBitmapMask = Bitmap.createBitmap(widthPixe, heightPixe, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

		if (mBitmapFill == null || mBitmapFill.getWidth() != widthPixe || mBitmapFill.getHeight() != heightPixe) {
			mBitmapFill = null;
			// 创建长位图
			try {//容易产生OOM
				mBitmapFill = Bitmap.createBitmap(widthPixe, heightPixe, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		
		if (mCurProgress != mProgress) {
			mCurProgress = mProgress;
		}

		if (mBitmapMask == null || mBitmapFill == null) {
			return;
		}

		// 将进度转换成角度
		float arc = mProgress * 360 / mMaxProgress;
		mBitmapMask.eraseColor(Color.TRANSPARENT);
		mDrawCanvas.setBitmap(mBitmapMask);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);

		// 以mOvals为外接矩形，从270度开始顺时针画弧，并与圆心连接形成扇形
		mDrawCanvas.drawArc(mOvals, 270, arc, true, mPaint);
		mDrawCanvas.save(Canvas.ALL_SAVE_FLAG);

		//backgound
		Drawable bgDrawable = getBackground();
		if (bgDrawable != null) {
			bgDrawable.setBounds(0, 0, widthPixe, heightPixe);
			bgDrawable.draw(canvas);
		}

		// 绘制
		mBitmapFill.eraseColor(Color.TRANSPARENT);
		mDrawCanvas.setBitmap(mBitmapFill);
		// The image must be a BitmapDrawable for this cast, and its bitmap is drawn unscaled at
		// the top-left.
		BitmapDrawable drawable = (BitmapDrawable) getDrawable();
		Bitmap bmp = null;
		if (drawable != null) {
			bmp = drawable.getBitmap();
			if (bmp != null && !bmp.isRecycled() && mBitmapFill != null && !mBitmapFill.isRecycled()) {
				// SRC_IN keeps image pixels only where the mask already has alpha: a progress of
				// 25 keeps the top-right quarter of the circle.
				mDrawCanvas.drawBitmap(mBitmapMask, 0, 0, null);
				mPaint.setXfermode(mXformode);
				mDrawCanvas.drawBitmap(bmp, 0, 0, mPaint);
				mDrawCanvas.save(Canvas.ALL_SAVE_FLAG);
				mPaint.setXfermode(null);
				canvas.drawBitmap(mBitmapFill, 0, 0, null);
			}
		}
	}

	@Override
	public void finalize() {
	}
}
