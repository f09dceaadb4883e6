/*
 * Stand-in for the vendor MTOP SDK's log (mtopsdk.common.util.TBSdkLog): writes to the Android log.
 */
package mtopsdk.common.util;

import android.util.Log;

public class TBSdkLog {

    private final String tag;

    private final StringBuilder message = new StringBuilder();

    /**
     * A log line built piece by piece with append and written with i().
     */
    public TBSdkLog(String tag) {
        this.tag = tag;
    }

    public TBSdkLog append(Object part) {
        message.append(part);
        return this;
    }

    public void i() {
        Log.i(tag, message.toString());
    }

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
