/*
 * An ImageView that tracks a string key for the image it shows and reports when that key is
 * referenced or unreferenced to a listener, so outside code can track image use. Keyed setters
 * record the key after setting the image, while plain setters drop any held key. It can also hide
 * its original background while an image is shown. Unless turned off, detaching from the window
 * releases the key and clears the image and the tag, and drawing is skipped when the bitmap has
 * been recycled.
 */
package com.taobao.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BaseImageView extends ImageView {

    /**
     * Key of the image currently referenced, or null when there is none.
     */
    private String mBitmapKey = null;
    private OnReferenceImageListener mOnReferenceImageListener;
    private OnSetDrawableListener mOnSetDrawableListener;

    private boolean mUnDrawBgWhenForegroundExists = false;
    /**
     * When false, onDetachedFromWindow leaves the release of the image to the caller.
     */
    private boolean mIsdetacheFromWindow          = true;

    /**
     * The background as it was at construction, restored when the image is cleared.
     */
    private Drawable mBgDrawable                  = null;

    public BaseImageView(Context context) {
        super(context);
        mBgDrawable = getBackground();
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgDrawable = getBackground();
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBgDrawable = getBackground();
    }

    public void setOnReferenceImageListener(OnReferenceImageListener listener) {
        mOnReferenceImageListener = listener;
    }

    public void setOnSetDrawableListener(OnSetDrawableListener listener) {
        mOnSetDrawableListener = listener;
    }

    public void setUnDrawBgWhenForegroundExists(boolean enabled) {
        mUnDrawBgWhenForegroundExists = enabled;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Setting the same drawable again does nothing: no listener call, and the key is kept.
        if (drawable != getDrawable()) {
            super.setImageDrawable(drawable);
            if (mOnSetDrawableListener != null) {
                mOnSetDrawableListener.onSetImageDrawable(this, drawable);
            }

            // 如果有前景图，把背景图去掉！
            if (mUnDrawBgWhenForegroundExists && mBgDrawable != null) {
                if (drawable != null) {
                    // This only happens when the flag is on and there was an original background.
                    setBackgroundDrawable(null);
                } else {
                    setBackgroundDrawable(mBgDrawable);
                }
            }
            // A plain set drops any held key, so its listener hears onUnReferenceImage.
            deleteReference();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Setting the bitmap already shown is ignored, so the key is not dropped.
        if (!isOrginalBitmap(bm)) {
            super.setImageBitmap(bm);
            deleteReference();
        }
    }

    public void setImageDrawable(String key, Drawable drawable) {
        // Calls super directly, so neither OnSetDrawableListener nor the background toggle runs.
        // addReference releases any previous key.
        if (!TextUtils.isEmpty(key) && drawable != getDrawable()) {
            super.setImageDrawable(drawable);
            addReference(key);
        }
    }

    public void setImageBitmap(String key, Bitmap bm) {
        if (!TextUtils.isEmpty(key) && !isOrginalBitmap(bm)) {
            // Goes through this class's setImageBitmap, which drops the old key before the new one
            // is referenced.
            setImageBitmap(bm);
            addReference(key);
        }
    }

    public String getKey() {
        return mBitmapKey;
    }

    /**
     * 判断Bitmap对象是否是原始的图片
     * 
     * @param bmp
     * @return boolean
     */
    private boolean isOrginalBitmap(Bitmap bmp) {
        boolean result = false;
        if (getDrawable() != null && getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();

            // 判断对象是否相同 比较内存地址
            if (bmp == bitmapDrawable.getBitmap()) {
                result = true;
            }
        }
        return result;
    }

    private void deleteReference() {
        // The listener is told only once, because the key is then null and repeated calls do
        // nothing.
        if (!TextUtils.isEmpty(mBitmapKey)) {
            if (mOnReferenceImageListener != null) {
                mOnReferenceImageListener.onUnReferenceImage(mBitmapKey);
            }
            mBitmapKey = null;
        }
    }

    private void addReference(String key) {
        if (!TextUtils.isEmpty(key)) {
            // The old key is unreferenced before the new one is referenced: "a" then "b" gives
            // onUnReferenceImage("a") and then onReferenceImage("b").
            if (!TextUtils.isEmpty(mBitmapKey)) {
                deleteReference();
            }
            mBitmapKey = key;
            if (mOnReferenceImageListener != null) {
                mOnReferenceImageListener.onReferenceImage(mBitmapKey);
            }
        }
    }

    public interface OnReferenceImageListener {
        /**
         * 解引用
         * 
         * @param key
         */
        public void onUnReferenceImage(String key);

        /**
         * 引用
         *
         * @param key
         */
        public void onReferenceImage(String key);
    }

    public interface OnSetDrawableListener {
        public void onSetImageDrawable(BaseImageView view, Drawable drawable);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mIsdetacheFromWindow) {// 默认true.
            detachedFromWindow();
        }
    }

    /**
     * Public so that list and grid recycling can release images. The key is cleared first, so the
     * setImageDrawable(null) that follows finds nothing left to unreference, and it restores the
     * background when the flag is on.
     */
    public void detachedFromWindow() {
        // 释放可能遗留的
        deleteReference();
        setImageDrawable(null);
        setTag(null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (getDrawable() != null && getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // Drawing a recycled bitmap would throw, so the frame is skipped.
            if (bitmap != null && bitmap.isRecycled()) {
                return;
            }
        }
        super.onDraw(canvas);
    }

    /**
     * false :自己手动处理图片解引用.
     * 
     * @param detacheFromWindow
     */
    public void setDetachFromWindow(boolean detacheFromWindow) {
        mIsdetacheFromWindow = detacheFromWindow;
    }
}
