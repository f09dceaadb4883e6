/*
 * Gives a view a slow random zoom and pan. animate picks a random start scale and end scale
 * between the min and max factors, and for each one a random offset that stays within the extra
 * size that scale adds. start then sets the view to the start values and animates it to the end
 * values. The fluent setters change the duration and scale range used by later calls, and nothing
 * runs below API 14.
 */
package com.taobao.reader.magazine.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.Random;

public class KenBurnsAnimation {
    private final Random mRadom = new Random();
    private long mDuration = 6000;
    private float mMaxScaleFactor = 1.5f;
    private float mMinScaleFactor = 1.2f;

    /**
     * Uniform in the range from min up to max; with 1.2 and 1.5, a draw of 0.5 gives 1.35.
     */
    private float pickScale() {
        return mMinScaleFactor + mRadom.nextFloat() * (mMaxScaleFactor - mMinScaleFactor);
    }

    /**
     * The offset stays within half the extra size either way, so the scaled view keeps covering
     * its bounds: width 400 at scale 1.5 adds 200, giving an offset between -100 and 100.
     */
    private float pickTranslation(int value, float scale) {
        return value * (scale - 1.0f) * (mRadom.nextFloat() - 0.5f);
    }
    
    @TargetApi(14)
    private static void start(View view, long duration, float scale, float toscale,
            float translationX,float translationY, float toTranslationX, float toTranslationY) {
    	if(view != null) {
    		view.setScaleX(scale);
    		view.setScaleY(scale);
    		view.setTranslationX(translationX);
    		view.setTranslationY(translationY);
    		
    		ViewPropertyAnimator animator = view.animate().translationX(toTranslationX)
    				.translationY(toTranslationY).scaleX(toscale).scaleY(toscale)
    				.setDuration(duration);
    		if(Build.VERSION.SDK_INT >= 14) {
    			animator.start();
    		}
    	}
    }

    public void animate(View v) {
    	if(Build.VERSION.SDK_INT >= 14) {
	        float scale = pickScale();
	        float toscale = pickScale();
	        // Reads the current size, so a view not yet laid out (width and height 0) only zooms
	        // and never pans.
	        float translationX = pickTranslation(v.getWidth(), scale);
	        float translationY = pickTranslation(v.getHeight(), scale);
	        float toTranslationX = pickTranslation(v.getWidth(), toscale);
	        float toTranslationY = pickTranslation(v.getHeight(), toscale);
			start(v, mDuration, scale, toscale, translationX, translationY,toTranslationX,toTranslationY);
    	}
    }

    public long getDuration() {
        return mDuration;
    }

    public float getMaxScaleFactor() {
        return mMaxScaleFactor;
    }

    public float getMinScaleFactor() {
        return mMinScaleFactor;
    }

    public KenBurnsAnimation setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public KenBurnsAnimation setMaxScaleFactor(float maxScaleFactor) {
        mMaxScaleFactor = maxScaleFactor;
        return this;
    }

    public KenBurnsAnimation setMinScaleFactor(float minScaleFactor) {
        mMinScaleFactor = minScaleFactor;
        return this;
    }
}
