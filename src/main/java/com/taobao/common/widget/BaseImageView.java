/*
 * ImageView that tracks a string key for the bitmap it shows and tells a listener when a key
 * starts and stops being referenced. setImageBitmapWithKey sets the bitmap, which clears any old
 * key with a removed event, then stores the new key with an added event. Any other image change
 * clears the key, so a key set once gets at most one removed event. recycle runs on detach unless
 * turned off, and onDraw skips bitmaps that are already recycled.
 */
package com.taobao.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BaseImageView extends ImageView {

    public interface OnReferenceImageListener {
        public void onReferenceAdded(String key);

        public void onReferenceRemoved(String key);
    }

    public interface OnSetDrawableListener {
        public void onSetDrawable(BaseImageView baseImageView, Drawable drawable);
    }

    private OnReferenceImageListener referenceListener;
    private OnSetDrawableListener drawableListener;

    private String key = null;

    private boolean detachFromWindow = true;

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnReferenceImageListener(OnReferenceImageListener listener) {
        referenceListener = listener;
    }

    public void setOnSetDrawableListener(OnSetDrawableListener listener) {
        this.drawableListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Identity check: setting the drawable already shown does nothing, so the listener does
        // not fire and the key is kept; for example, a second setImageDrawable(null) is a no-op.
        if (drawable != getDrawable()) {
            super.setImageDrawable(drawable);
            if (drawableListener != null) {
                drawableListener.onSetDrawable(this, drawable);
            }
            clearKey();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (!isCurrentBitmap(bm)) {
            super.setImageBitmap(bm);
            clearKey();
        }
    }

    public void setImageBitmapWithKey(String key, Bitmap bm) {
        // A null or empty key, or a bitmap already displayed by reference, leaves both view and
        // key untouched, even when the key differs from the current one.
        if (!TextUtils.isEmpty(key) && !isCurrentBitmap(bm)) {
            setImageBitmap(bm);
            setKey(key);
        }
    }

    public String getKey() {
        return key;
    }

    /**
     * Compares by reference only; a drawable that is not a BitmapDrawable never matches, while a
     * null argument matches a BitmapDrawable that holds no bitmap.
     */
    private boolean isCurrentBitmap(Bitmap bmp) {
        if (getDrawable() != null && getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
            return bmp == bitmapDrawable.getBitmap();
        }
        return false;
    }

    private void clearKey() {
        if (!TextUtils.isEmpty(key)) {
            if (referenceListener != null) {
                referenceListener.onReferenceRemoved(key);
            }
            key = null;
        }
    }

    private void setKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (!TextUtils.isEmpty(this.key)) {
                clearKey();
            }
            this.key = key;
            if (referenceListener != null) {
                referenceListener.onReferenceAdded(this.key);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (detachFromWindow) {
            recycle();
        }
    }

    /**
     * clearKey runs first, so the removed event fires even when the drawable is already null and
     * setImageDrawable returns early.
     */
    public void recycle() {
        clearKey();
        setImageDrawable(null);
        setTag(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null && getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
            Bitmap bmp = bitmapDrawable.getBitmap();
            // Drawing a recycled bitmap makes Canvas throw, so this frame is skipped instead.
            if (bmp != null && bmp.isRecycled()) {
                return;
            }
        }
        super.onDraw(canvas);
    }

    /**
     * False keeps the image, key and tag when the view leaves its window; true, the default,
     * recycles on detach.
     */
    public void setDetachFromWindow(boolean detachFromWindow) {
        this.detachFromWindow = detachFromWindow;
    }
}
