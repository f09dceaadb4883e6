/*
 * A FrameLayout that rotates randomly chosen images from a list on two stacked ImageViews, with a
 * fade-in and a Ken Burns animation every REFRESH_TIME. Images are requested from the shared
 * ImageCache and saved under the current item's directory. The bitmap listener accepts only keys
 * built from a listed image id: the first match is shown at once, and later ones are collected
 * into mLocalImageKeyList, from which each refresh picks one at random. startRefresh and
 * stopRefresh drive a Handler loop around refreshNow. Detaching stops the loop and removes the
 * listener.
 */
package com.taobao.reader.magazine.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taobao.reader.R;
import com.taobao.reader.magazine.MookUri;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.ImageCache;
import unnamed.ReaderRuntime;
import unnamed.StoragePaths;

public class ImageRotatorView extends FrameLayout {
    /**
     * True only above SDK 11, so the setAlpha and fade path runs only there.
     */
    private static boolean ANIMATION_ENABLED = false;
    private ImageView[] mImageViews = new ImageView[2];
    private long mItemId;
    /**
     * Ten seconds between rotations, also used as the Ken Burns length.
     */
    private static final long REFRESH_TIME = 10000;
    private boolean mRefreshing = false;
    /**
     * Set when a refresh finds no images; setImageList then refreshes at once if the loop is still
     * running.
     */
    private boolean mRefreshWhenPossiable = false;
    private Random mRandom = new Random();
    private ArrayList<RotateImageInfo> mImageList;
    /**
     * Cache keys of bitmaps that arrived after the first one; rotation picks from these, and
     * setting a new list clears them.
     */
    private ArrayList<String> mLocalImageKeyList;
    private ImageCache mImgCacheMgr;
    /**
     * swapImage toggles the active index between 0 and 1; the inactive one holds the previous
     * image.
     */
    private int mActiveIndex = 0;
    private int mInactiveIndex = 0;
    private Animation mFadeAnim;
    private Context mContext;
    private boolean mAttached;
    /**
     * Until the first matching bitmap arrives, the listener shows it directly instead of
     * collecting its key.
     */
    private boolean mIsFirstRotate = true;

    static {
        if (Build.VERSION.SDK_INT > 11) {
            ANIMATION_ENABLED = true;
        }
    }

    private final KenBurnsAnimation mKenBurnAnim = new KenBurnsAnimation().setDuration(REFRESH_TIME);

    public ImageRotatorView(Context context) {
        super(context);
        init(context);
        // Only this constructor installs the fade listener, and its callbacks do nothing.
        mFadeAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    public ImageRotatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageRotatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mFadeAnim = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.alpha0to1);
        if (mImgCacheMgr == null) {
            mImgCacheMgr = ReaderRuntime.getInstance().getDownloader();
        }
        // Registered at construction and on every attach, removed on detach.
        mImgCacheMgr.addListener(mBitmapPreparedListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mAttached = true;
        if (mImgCacheMgr != null) {
            mImgCacheMgr.addListener(mBitmapPreparedListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mAttached = false;
        stopRefresh();
        if (mImgCacheMgr != null) {
            mImgCacheMgr.removeListener(mBitmapPreparedListener);
        }
    }

    @Override
    protected void onFinishInflate() {
        // Requires children with these ids; without them swapImage returns early.
        mImageViews[0] = (ImageView) findViewById(R.id.iv_mook_menu_image_0);
        mImageViews[1] = (ImageView) findViewById(R.id.iv_mook_menu_image_1);
    }

    public void setImageList(List<RotateImageInfo> imageList) {
        // The cast requires an ArrayList. Any other List type throws ClassCastException.
        mImageList = (ArrayList<RotateImageInfo>) imageList;
        mLocalImageKeyList = null;
        if (mRefreshWhenPossiable && mRefreshing) {
            mRefreshWhenPossiable = false;
            refreshNow();
        }
    }

    public void setItemId(long itemId) {
        mItemId = itemId;
    }

    public void startRefresh() {
        // Calling again while running does nothing; each start counts as a first rotation again.
        if (!mRefreshing) {
            mIsFirstRotate = true;
            mRefreshing = true;
            refreshNow();
        }
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mHandler.removeCallbacks(mRefreshRunnable);
        }
    }

    /**
     * The first pass requests two downloads and shows nothing itself, leaving the display to the
     * listener. Later passes request one more and swap to a random collected key; if none have
     * arrived yet, they reschedule and return. A null or empty list only sets the deferred flag.
     */
    public void refreshNow() {
        if (mImageList != null && mImageList.size() != 0) {
            if (mIsFirstRotate) {// 第一次 先下载2个 再贴图
                requestNextBitmap();
            }
            requestNextBitmap();// 每次都再下载一个
            if (!mIsFirstRotate) {
                if (mLocalImageKeyList != null && mLocalImageKeyList.size() != 0) {
                    int index = mRandom.nextInt(mLocalImageKeyList.size());
                    String key = mLocalImageKeyList.get(index);
                    if (!TextUtils.isEmpty(key)) {
                        // If the cache returns null, swapImage still flips the active view and
                        // clears it.
                        Bitmap bitmap = mImgCacheMgr.getCachedBitmap(key, 200);
                        swapImage(bitmap);
                    }
                } else {
                    scheduleImageRefresh();
                    return;
                }
            }
            if (mRefreshing) {
                scheduleImageRefresh();
            }
        } else {
            mRefreshWhenPossiable = true;
        }
    }

    private void requestNextBitmap() {
        // Picks at random, so the same image may be requested again.
        int index = mRandom.nextInt(mImageList.size());

        RotateImageInfo info = mImageList.get(index);
        // The cache key comes from the image id, and the file goes under the directory for
        // mItemId, so setItemId must come before refreshing.
        mImgCacheMgr.loadBitmapByPath("" + info.id, 200, info.url, StoragePaths.getInstance()
                .getMookDir("" + mItemId)
                + MookUri.getFileName(info.url));
    }

    @TargetApi(11)
    public void swapImage(Bitmap bitmap) {
        // Example: with active 0, inactive becomes 0 and active becomes 1.
        mInactiveIndex = mActiveIndex;
        mActiveIndex = (mActiveIndex + 1) % 2;

        // get views needed
        final ImageView activeImgView = mImageViews[mActiveIndex];
        final ImageView inactiveImgView = mImageViews[mInactiveIndex];

        if (activeImgView == null || inactiveImgView == null) {
            return;
        }

        if (bitmap == null) {
            activeImgView.setImageDrawable(null);
        } else {
            mFadeAnim.cancel();
            // start animation
            inactiveImgView.setVisibility(View.VISIBLE);
            // The new image is brought to the front and faded in over the old one, which is kept
            // at full alpha.
            if (ANIMATION_ENABLED) {
                inactiveImgView.setAlpha(1f);
                activeImgView.bringToFront();
                activeImgView.setImageBitmap(bitmap);
                activeImgView.startAnimation(mFadeAnim);
            } else {
                activeImgView.bringToFront();
                activeImgView.setImageBitmap(bitmap);
            }
            mKenBurnAnim.animate(activeImgView);
        }
    }

    private void scheduleImageRefresh() {
        mHandler.postDelayed(mRefreshRunnable, REFRESH_TIME);
    }

    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshNow();
        }
    };

    /**
     * Image load listeners
     */
    private ImageCache.BitmapListener mBitmapPreparedListener = new ImageCache.BitmapListener() {
        // Bitmaps for other keys are ignored, since the shared cache notifies every listener.
        public void onBitmapPrepared(String itemUri, Bitmap bitmap, Object objValue) {
            if (null != bitmap) {
                boolean isRightMookId = false;
                if (mImageList != null) {
                    for (RotateImageInfo tempInfo : mImageList) {
                        // Matches only the cache key built from the image id, as requested.
                        if (null != itemUri && null != tempInfo && itemUri.equals(mImgCacheMgr.buildKey("" + tempInfo.id, 200))) {
                            isRightMookId = true;
                            break;
                        }
                    }
                }
                if (isRightMookId) {
                    if (mIsFirstRotate) {
                        swapImage(bitmap);
                        mIsFirstRotate = false;
                    } else {
                        if (mLocalImageKeyList == null) {
                            mLocalImageKeyList = new ArrayList<String>();
                        }
                        if (!mLocalImageKeyList.contains(itemUri)) {
                            mLocalImageKeyList.add(itemUri);
                        }
                    }
                }
            }
        }

        public void onBitmapFailed(String itemUri, int error, Object objValue) {
        }
    };
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so refreshNow runs on
     * that thread.
     */
    protected Handler mHandler = new Handler();

    /**
     * url is the download source, and id builds the cache key used for matching.
     */
    public static class RotateImageInfo {
        public String url;
        public long id;
        public InputStream inputStream;
    }
}
