// Stand-in for the garnevio Android library's string helpers, used by the usertrack statistics SDK.
package org.garnevio.android.utils;

public class StringUtils {

    /**
     * True for null and for the empty string.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
