/*
 * Stand-in for the vendor's old API layer string helpers (android.taobao.chardet.StringUtils).
 */
package android.taobao.chardet;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
