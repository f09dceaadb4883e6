/*
 * An image view that spins without end as a busy indicator. Construction reads optional pivot,
 * start angle, end angle and duration attributes, builds a RotateAnimation from them and starts it
 * at once, so no call is needed to begin spinning. With the defaults, the image turns a full 360
 * degrees about its center every 800 milliseconds at constant speed.
 */
package com.taobao.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.taobao.reader.R;

public class IndeterminateProgressBar extends ImageView{

    /**
     * The static defaults below are set when the class loads, so these initializers can use them
     * even though they are declared first.
     */
    private float mPivotX = DEFAULT_PIVOTX,
            mPivotY = DEFAULT_PIVOTY,
            mFromDegree = DEFAULT_FROMDEGREE,
            mToDegree = DEFAULT_TODEGREE;
    private int mDuration = DEFAULT_DURATION;
    
    private static final float DEFAULT_PIVOTX = 0.5f;
    private static final float DEFAULT_PIVOTY = 0.5f;
    private static final float DEFAULT_FROMDEGREE = 0f;
    private static final float DEFAULT_TODEGREE = 360f;
    private static final int DEFAULT_DURATION = 800;
    
    public IndeterminateProgressBar(Context context) {
        super(context);
        init(context, null);
    }
    
    public IndeterminateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    public IndeterminateProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs) {
        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndeterminateProgressBar);
            // Pivots are fractions of the view's own size, so 0.5 and 0.5 is its center.
            mPivotX = typedArray.getFloat(R.styleable.IndeterminateProgressBar_pivotX, DEFAULT_PIVOTX);
            mPivotY = typedArray.getFloat(R.styleable.IndeterminateProgressBar_pivotY, DEFAULT_PIVOTY);
            mFromDegree = typedArray.getFloat(R.styleable.IndeterminateProgressBar_fromDegree, DEFAULT_FROMDEGREE);
            mToDegree = typedArray.getFloat(R.styleable.IndeterminateProgressBar_toDegree, DEFAULT_TODEGREE);
            mDuration = typedArray.getInt(R.styleable.IndeterminateProgressBar_duration, DEFAULT_DURATION);
            typedArray.recycle();
        }
        
        // Animation.INFINITE repeats the turn forever, and each cycle restarts at mFromDegree.
        Animation anim = getRotateAnimation(mFromDegree, mToDegree, mPivotX, mPivotY, mDuration, Animation.INFINITE, null);
        startAnimation(anim);

        // This runs after the superclass has read the attributes, so any visibility set in XML is
        // replaced by VISIBLE.
        setVisibility(View.VISIBLE);
    }
    
    private Animation getRotateAnimation(float fromDegrees, float toDegrees, float pivotX,
            float pivotY, int duration, int repeatCount, Interpolator interpolator) {
        // RELATIVE_TO_SELF makes the pivot values multiply the view's width and height; for
        // example, 0.5 on a 48-pixel view puts the pivot at 24.
        RotateAnimation rotateAnim = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, pivotY);
        rotateAnim.setRepeatCount(repeatCount);
        rotateAnim.setDuration(duration);
        rotateAnim.setInterpolator(null == interpolator ? new LinearInterpolator() : interpolator);
        return rotateAnim;
    }

}
