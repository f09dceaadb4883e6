/*
 * Stand-in for the vendor MTOP SDK's log (mtopsdk.common.util.TBSdkLog): writes to the Android log.
 */
package mtopsdk.common.util;

import android.util.Log;

public class TBSdkLog {

    public static boolean isPrintLog() {
        return true;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
