/*
 * View that draws a tinted silhouette bitmap scaled to its bounds, then a filled rectangle whose
 * right edge grows with batteryPercent. Both are drawn with one paint whose color filter gives
 * them the same color, and setColor replaces that paint. setBatteryPercent invalidates, so the
 * next onDraw rebuilds both rects from the current sizes.
 */
package com.taobao.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.taobao.common.R;

public class BatteryLevelView extends View {
    private Bitmap silhouette;
    private Paint paint;
    private float batteryPercent;

    private Rect srcRect;
    private Rect dstRect;
    
    private final Context context;
    

    public BatteryLevelView(Context ctx) {
        super(ctx);
        init(ctx);
        this.context = ctx;
    }

    public BatteryLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        this.context = context;
    }

    public BatteryLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        this.context = context;
    }
    
    private Paint createColorPaint(int color) {
        Paint paint = new Paint();
        // Alpha is forced to ff, so 0x999999 becomes opaque. SRC_ATOP keeps each drawn pixel's
        // alpha and replaces its color, which tints the bitmap's visible pixels and the rectangle
        // alike.
        paint.setColorFilter(new PorterDuffColorFilter((color | 0xff000000), PorterDuff.Mode.SRC_ATOP));
        return paint;
    }

    private void init(Context context) {
        silhouette = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery_icon_day);
        paint = createColorPaint(0x999999);
        batteryPercent = 0f;
        if (srcRect == null) {
            srcRect = new Rect();
        }
        if (dstRect == null) {
            dstRect = new Rect();
        }
    }

    public void setBatteryPercent(float percent) {
        batteryPercent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        srcRect.set(0, 0, silhouette.getWidth(), silhouette.getHeight());
        dstRect.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(silhouette, srcRect, dstRect, paint);
        // The insets scale with the view size: at 265 by 143 pixels, w = round(265*66/265/2) = 33
        // and h = round(143*64/143/2) = 32.
        int w = Math.round(getWidth() * 66f / 265f / 2f);
        int h = Math.round(getHeight() * 64f / 143f / 2f);
        // The right edge is (width - w) * percent / 110, floored at w. At width 265 and percent 55
        // it is 232*55/110 = 116; at percent 0 the max returns 33, which gives an empty rectangle.
        dstRect.set(
                w,
                h,
                Math.max(w, (int) (((getWidth() - w) * batteryPercent / 110f))),
                getHeight() - h);
        canvas.drawRect(dstRect, paint);
    }

    public void setSilhouette(Bitmap bitmap) {
        silhouette = bitmap;
    }
    
    /**
     * The drawable must be a BitmapDrawable, otherwise the cast throws ClassCastException; the new
     * bitmap is used from the next onDraw.
     */
    public void setSilhouette(Drawable drawable) {
        silhouette = ((BitmapDrawable)drawable).getBitmap();
    }

    public void setColor(int color) {
        paint = createColorPaint(color);
    }
}
