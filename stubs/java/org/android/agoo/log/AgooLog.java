// Stand-in for the Agoo push SDK's logger: joins its parts into one line for android.util.Log.
package org.android.agoo.log;

import android.util.Log;

public class AgooLog {

    public static void d(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void e(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    private static String join(Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            line.append(part);
        }
        return line.toString();
    }
}
