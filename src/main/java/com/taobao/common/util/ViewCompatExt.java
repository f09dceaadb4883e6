/*
 * Static helpers that call the API 16 View method when the running SDK has it and fall back to the
 * older call otherwise. The nested Api16Compat holds the newer calls, so they are only reached
 * after the SDK_INT check.
 */
package com.taobao.common.util;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewCompatExt extends ViewCompat {

    public static void postCompat(View view, Runnable task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Api16Compat.postOnAnimation(view, task);
        } else {
            // Below API 16 there is no animation-frame posting, so a fixed 16 ms delay
            // approximates waiting one frame.
            view.postDelayed(task, 16L);
        }
    }

    public static void setBackgroundCompat(View v, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Api16Compat.setBackground(v, drawable);
        } else {
            v.setBackgroundDrawable(drawable);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static class Api16Compat {
        public static void postOnAnimation(View view, Runnable task) {
            view.postOnAnimation(task);
        }

        public static void setBackground(View view, Drawable drawable) {
            view.setBackground(drawable);
        }
    }


}
