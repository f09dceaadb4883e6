/*
 * Static logger that sends each message to Android's Log at the matching priority and also hands
 * it to EncryptedLogWriter with the shared stream and key. A message is emitted only when the
 * static level is at or below the method's threshold: 4 for error, 2 for info, 1 for debug and 0
 * for verbose. Lowering level therefore turns on more output.
 */
package unnamed;

import android.os.Build;
import android.util.Log;

import java.io.PrintStream;

public class AppLog {
    /**
     * With the starting value 6, every threshold check fails, so nothing is logged until level is
     * lowered.
     */
    private static int level = 6;

    private static byte[] key = null;

    /**
     * While this is null, EncryptedLogWriter.write returns at once, so only the Android log
     * receives messages.
     */
    private static PrintStream stream;

    private static final String deviceInfo = "VERSION.RELEASE:[" + Build.VERSION.RELEASE +
            "] VERSION.CODENAME:[" + Build.VERSION.CODENAME +
            "] VERSION.INCREMENTAL:[" + Build.VERSION.INCREMENTAL +
            "] BOARD:[" + Build.BOARD +
            "] DEVICE:[" + Build.DEVICE +
            "] DISPLAY:[" + Build.DISPLAY +
            "] FINGERPRINT:[" + Build.FINGERPRINT +
            "] HOST:[" + Build.HOST +
            "] MANUFACTURER:[" + Build.MANUFACTURER +
            "] MODEL:[" + Build.MODEL +
            "] PRODUCT:[" + Build.PRODUCT +
            "] TAGS:[" + Build.TAGS +
            "] TYPE:[" + Build.TYPE +
            "] USER:[" + Build.USER + "]";

    public static void error(String tag, String msgFormat) {
        // Passing null as the varargs array leaves args null, so the message skips String.format
        // and a literal '%' is kept as is.
        error(tag, msgFormat, null);

    }

    public static void error(String tag, String msgFormat, Object... args) {
        if (level <= 4) {
            if (args != null) {
                msgFormat = String.format(msgFormat, args);
            }

            Log.e(tag, msgFormat);

            EncryptedLogWriter.write(stream, key, "E/" + tag, msgFormat);
        }
    }

    public static void info(String tag, String msgFormat) {
        info(tag, msgFormat, null);
    }

    public static void info(String tag, String msgFormat, Object... args) {
        if (level <= 2) {
            if (args != null) {
                msgFormat = String.format(msgFormat, args);
            }

            Log.i(tag, msgFormat);

            EncryptedLogWriter.write(stream, key, "I/" + tag, msgFormat);
        }
    }

    public static void debug(String tag, String msgFormat) {
        debug(tag, msgFormat, null);
    }

    public static void debug(String tag, String msgFormat, Object... args) {
        if (level <= 1) {
            if (args != null) {
                msgFormat = String.format(msgFormat, args);
            }
            Log.d(tag, msgFormat);

            EncryptedLogWriter.write(stream, key, "D/" + tag, msgFormat);
        }
    }

    public static void verbose(String tag, String msgFormat) {
        verbose(tag, msgFormat, null);
    }

    public static void verbose(String tag, String msgFormat, Object... args) {
        if (level <= 0) {
            if (args != null) {
                msgFormat = String.format(msgFormat, args);
            }

            Log.v(tag, msgFormat);

            EncryptedLogWriter.write(stream, key, "V/" + tag, msgFormat);
        }
    }

}
