package unnamed;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 *  Http header info helper
 */
public class HttpHeaderUtils {

    /**
     * Locale.ENGLISH keeps day and month names English whatever the device locale. Both parseDate
     * and formatDate use this pattern.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Get charset value from content-type header string,return charset field such as:
     * <p/>
     * Content-type: text/html; charset='gb2312'
     */
    public static String getCharset(String contentType) {
        // Returns "" when there is no "charset" or no '=' after it. Matching is case-sensitive,
        // and quotes are kept: "text/html; charset='gb2312'" yields "'gb2312'".
        String charset = "";
        if (!TextUtils.isEmpty(contentType)) {
            String tmp = contentType;
            int index = tmp.indexOf("charset");
            if (index != -1) {
                if (tmp.indexOf("=", index) != -1) {
                    charset = tmp.substring(tmp.indexOf("=", index) + 1);
                    index = charset.indexOf(";");
                    if (index != -1) {
                        charset = charset.substring(0, index);
                    }
                    charset = charset.trim();
                }
            }
        }
        return charset;
    }


    /**
     * Get content MIME type, <p/> return mime field like "text/html" when content-type is: Content-type: text/html; charset='gb2312'
     */
    public static String getMimeType(String contentType) {
        // "text/html; charset=utf-8" yields "text/html". A null or empty input yields "".
        String mimeType = "";
        if (!TextUtils.isEmpty(contentType)) {
            int index = contentType.indexOf(";");
            if (index == -1) { // no ';'
                mimeType = contentType.trim();
            } else {
                mimeType = contentType.substring(0, index).trim();
            }
        }
        return mimeType;
    }


    /**
     * Parse max-age field.
     *
     * @param cache_control Cache-Control header value
     * @return max-age in milliseconds
     */
    public static long parseMaxAge(String cache_control) {
        // Reads the digits right after the first "max-age=". "private, max-age=300, no-cache"
        // gives 300000. A missing field, a space after '=' or no digits gives 0.
        long age = 0;
        // Cache-Control:private, max-age=0, no-store, no-cache, must-revalidate, post-check=0, pre-check=0
        if (!TextUtils.isEmpty(cache_control)) {
            if (cache_control.indexOf("max-age=") != -1) {
                StringBuilder ss = new StringBuilder();
                String headStr = cache_control.substring(cache_control.indexOf("max-age=") + 8);
                for (int i = 0; i < headStr.length(); i++) {
                    if (Character.isDigit(headStr.charAt(i))) {
                        ss.append(headStr.charAt(i));
                    } else {
                        break;
                    }
                }

                try {
                    age = Long.parseLong(ss.toString()) * 1000;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        return age;
    }

    /**
     * Parse http date info,return a long value which represent the milliseconds since Jan. 1,1970 midnight.Date format:<p/>
     * EEE, dd MMM yyyy HH:mm:ss 'GMT'
     */
    public static long parseDate(String date) {
        // 0 means the input was empty or did not match the pattern.
        long timeStamp = 0L;

        if (!TextUtils.isEmpty(date)) {
            try {
                Date dt;
                synchronized (dateFormat) {
                    dt = dateFormat.parse(date.trim());
                }
                timeStamp = dt.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return timeStamp;
    }

    /**
     * Test whether the mime starts with "image".
     */
    public static boolean isImageType(String mimeType) {
        boolean isImageType = false;
        if (!TextUtils.isEmpty(mimeType)) {
            // A plain prefix test, case-insensitive: "IMAGE/PNG" passes.
            isImageType = mimeType.toLowerCase().startsWith("image");
        }

        return isImageType;
    }


    public static boolean isHtmlType(String mimeType) {
        boolean isHtmlType = false;
        if (!TextUtils.isEmpty(mimeType)) {
            // Exact match only. "text/html; charset=utf-8" returns false, so pass the output of
            // getMimeType.
            isHtmlType = mimeType.equalsIgnoreCase("text/html");
        }

        return isHtmlType;
    }

    /**
     * format a millisecond time to http's date std.
     *
     * @param timeInMillis milliseconds since January 1, 1970, 00:00:00 GMT
     */
    public static String formatDate(long timeInMillis) {
        synchronized (dateFormat) {
            return dateFormat.format(new Date(timeInMillis));
        }
    }

}
