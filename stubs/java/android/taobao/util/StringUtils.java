/*
 * Stand-in for the vendor's old API layer string helpers (android.taobao.util.StringUtils).
 */
package android.taobao.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
