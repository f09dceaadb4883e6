/*
 * Stand-in for the vendor MTOP SDK's string helpers (mtopsdk.common.util.StringUtils).
 */
package mtopsdk.common.util;

public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * The key of an API: name and version joined by '$', in lower case.
     */
    public static String concatStr2LowerCase(String str1, String str2) {
        if (isBlank(str1) || isBlank(str2)) {
            return null;
        }
        return (str1 + "$" + str2).toLowerCase();
    }
}
