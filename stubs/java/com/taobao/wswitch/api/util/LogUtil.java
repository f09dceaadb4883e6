// Stand-in for the config center SDK's (wswitch) logger, writing to android.util.Log.
package com.taobao.wswitch.api.util;

import android.util.Log;

public class LogUtil {

    public static void Logd(String tag, String message) {
        Log.d(tag, message);
    }

    public static void Loge(String tag, String message) {
        Log.e(tag, message);
    }
}
