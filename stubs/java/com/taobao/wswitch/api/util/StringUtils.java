// Stand-in for the config center SDK's (wswitch) string helpers.
package com.taobao.wswitch.api.util;

public class StringUtils {

    /**
     * True for null, the empty string and a string of whitespace only.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
