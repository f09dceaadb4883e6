/*
 * Shows a magnifier: a source view is copied into an offscreen bitmap, and a circle above the
 * touch point shows the area around that point enlarged 1.5 times. drawMangifier captures the view
 * and the point and then invalidates; onDraw clips to the circle and maps the touched point to the
 * circle's centre. The view starts hidden.
 */
package com.taobao.reader.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 放大镜：在触点上方画一个圆，里面是触点周围放大后的页面内容。
 */
public class MagnifierView extends View {

	private static final float SCALE = 1.5f;
	private static final int RADIUS_DP = 50;
	private static final int OFFSET_DP = 70;

	private Bitmap mContent;
	private Canvas mContentCanvas;
	private int mTouchX;
	private int mTouchY;
	private final float mRadius;
	private final float mOffset;
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClipPath = new Path();

	public MagnifierView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes in dp are converted to pixels; at density 2 the radius is 100 px and the circle
		// sits 140 px above the touch.
		mRadius = RADIUS_DP * density;
		mOffset = OFFSET_DP * density;
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2 * density);
		mBorderPaint.setColor(Color.GRAY);
		setVisibility(View.GONE);
	}

	public void showMagnifier() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/** 取 source 当前的内容，放大显示 (x, y) 附近的部分 */
	public void drawMangifier(View source, int x, int y) {
		if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0) {
			return;
		}
		// The bitmap is reused and only made again when the size of the source changes.
		if (mContent == null || mContent.getWidth() != source.getWidth()
				|| mContent.getHeight() != source.getHeight()) {
			mContent = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			mContentCanvas = new Canvas(mContent);
		}
		// Clearing first keeps the last capture from showing through transparent parts of the
		// source.
		mContent.eraseColor(Color.TRANSPARENT);
		source.draw(mContentCanvas);
		mTouchX = x;
		mTouchY = y;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mContent == null) {
			return;
		}
		float centerX = mTouchX;
		// The centre never goes above the radius, so the circle stays on screen. Touch y 100 with
		// offset 140 and radius 100 gives centre y 100.
		float centerY = Math.max(mRadius, mTouchY - mOffset);
		canvas.save();
		mClipPath.reset();
		mClipPath.addCircle(centerX, centerY, mRadius, Path.Direction.CW);
		canvas.clipPath(mClipPath);
		canvas.drawColor(Color.WHITE);
		// After the translate and the scale, bitmap point p lands at centre + 1.5·(p − touch), so
		// the touched point sits at the circle's centre.
		canvas.translate(centerX - mTouchX * SCALE, centerY - mTouchY * SCALE);
		canvas.scale(SCALE, SCALE);
		canvas.drawBitmap(mContent, 0, 0, null);
		canvas.restore();
		// The border is drawn after restore so the circular clip does not cut it.
		canvas.drawCircle(centerX, centerY, mRadius, mBorderPaint);
	}
}
