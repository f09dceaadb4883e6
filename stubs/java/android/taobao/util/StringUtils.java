/*
 * Stand-in for the vendor's old API layer string helpers (android.taobao.util.StringUtils).
 */
package android.taobao.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** The number in str, or 0 when there is none. */
    public static int parserInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The number in str, or 0 when there is none. */
    public static long parserLong(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
