/*
 * Sets a query parameter on a URL string, appending it when missing or swapping its text value in
 * place when present; addSidParam applies this to "sid".
 */
package unnamed;

import android.net.Uri;

public class UrlUtil {
	/**
	 * 替换参数
	 * 
	 * @param url
	 *            原始url
	 * @param paramKey
	 *            参数key
	 * @param paramValue
	 *            参数value
	 */
  public static String replaceParam(String url, String paramKey,
      String paramValue) {
    // An empty value returns the URL unchanged; on any exception the URL is also returned as
    // given, after a log line.
    if (StringUtils2.isEmpty(paramValue)) {
      return url;
    }
    String result = url;
    try {
      Uri uri = Uri.parse(url);
      String oriValue = uri.getQueryParameter(paramKey);
      if (oriValue == null) {
        Uri.Builder builder = uri.buildUpon();
        String path = uri.getPath();
        // An empty path segment is added when the URL has none, before the query is appended.
        if (path == null || path.length() == 0) {
          builder.appendPath("");
        }
        result = builder.appendQueryParameter(paramKey, paramValue).toString();
      } else {
        // The encoded value is matched because the replace works on the raw text: for "?q=a%20b"
        // the decoded "a b" is not in the string but "q=a%20b" is. Each occurrence of key=value is
        // replaced, and paramValue goes in unencoded.
        String rawValue = rawQueryValue(uri.getEncodedQuery(), paramKey);
        result = result.replace(paramKey + "=" + (rawValue != null ? rawValue : oriValue), paramKey + "="
            + paramValue);
      }
    } catch (Exception e) {
      LogUtil2.e("UrlUtil",
			"UrlUtil.replaceParam exception;url:"+url+"|paramKey:"+paramKey);
    }

    return result;
  }

  private static String rawQueryValue(String query, String paramKey) {
    if (query == null) {
      return null;
    }
    // Returns the text after the first '=' of the first pair whose raw name equals paramKey
    // exactly.
    for (String pair : query.split("&")) {
      int eq = pair.indexOf('=');
      if (eq >= 0 && pair.substring(0, eq).equals(paramKey)) {
        return pair.substring(eq + 1);
      }
    }
    return null;
  }
	/**
	 * 替换sid
	 * 
	 * @param url
	 *            原始url
	 * @param sid
	 *            sid
	 */
	public static final String addSidParam(String url, String sid) {
		return url == null || sid == null || sid.length() == 0 ? url : UrlUtil.replaceParam(url, "sid", sid);
	}
}
