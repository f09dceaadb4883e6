/*
 * Draws a battery indicator by stretching a silhouette bitmap over the whole view and then filling
 * a bar inside it whose length follows the level given to setBatteryPercent. Both the bitmap and
 * the bar use one Paint whose color filter gives every drawn pixel a single opaque color. init
 * loads the default silhouette and a gray paint. setSilhouette and setColor only replace that
 * state, and the change shows at the next draw.
 */
package com.taobao.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.taobao.reader.R;

public class BatteryLevelView extends View {
    private Bitmap silhouette;
    private Paint paint;
    private float levelPercent;

    // Rectangles used for blitting.
    private Rect srcRect, destRect;

    private final Context ctx;

    public BatteryLevelView(Context context) {
        super(context);
        init(context);
        ctx = context;
    }

    public BatteryLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        ctx = context;
    }

    public BatteryLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        ctx = context;
    }

    private Paint makePaint(int color) {
        final Paint paint = new Paint();
        // Or-ing in 0xff000000 makes the color fully opaque, and SRC_ATOP keeps the source's
        // alpha, so transparent parts of the silhouette stay transparent while every visible pixel
        // takes this color.
        final ColorFilter filter = new PorterDuffColorFilter(0xff000000 | color,
                PorterDuff.Mode.SRC_ATOP);
        paint.setColorFilter(filter);
        return paint;
    }

    private void init(Context context) {
        silhouette = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery_icon_day);
        paint = makePaint(0x999999);
        levelPercent = 0;
        if (null == srcRect)
            srcRect = new Rect();
        if (null == destRect)
            destRect = new Rect();
    }

    /**
     * Only setter here that calls invalidate, so the new level is redrawn at once.
     */
    public void setBatteryPercent(float levelPercent) {
        this.levelPercent = levelPercent;
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);    

        srcRect.set(0, 0, silhouette.getWidth(), silhouette.getHeight());
        destRect.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(silhouette, srcRect, destRect, paint);

        final int padw = Math.round(getWidth() * 66f / 265f / 2f);
        final int padh = Math.round(getHeight() * 64f / 143f / 2f);
        // Worked case: a 265 x 143 view gives padw = 33 and padh = 32, and level 100 gives a right
        // edge of (265-33)*100/110 = 210; Math.max keeps the right edge from falling below padw,
        // so level 0 gives an empty bar instead of an inverted one.
        destRect.set(padw, padh, Math.max(padw, (int) ((getWidth() - padw) * this.levelPercent / 110)), getHeight() - padh);
        canvas.drawRect(destRect, paint);
    }

    public void setSilhouette(Bitmap b) {
        this.silhouette = b;
    }

    public void setSilhouette(Drawable d) {
        // The cast means only a BitmapDrawable is accepted; any other Drawable throws
        // ClassCastException.
        this.silhouette = ((BitmapDrawable) d).getBitmap();
    }

    public void setColor(int c) {
        this.paint = makePaint(c);
    }
}
