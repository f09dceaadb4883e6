/*
 * Static helpers that build request URLs by concatenation, fetch each body through fetchBody and
 * wrap it in a typed response. fetchBody catches every exception, reports it as event 24014 via
 * TBS and returns null. The ApiResponse2 subclasses treat that null as blank input and get status
 * 99998. getBookResource hands the body to BookResourceResponse.fromJson and reports again when
 * the result is null.
 */
package unnamed;

import android.text.TextUtils;

import com.taobao.statistic.TBS;

import java.io.IOException;
import java.util.Properties;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public final class CloudApi {

    /**
     * 获取key
     */
    public static GetKeyResponse getCloudToken(String bookserver, String sid) {
        // Values are concatenated unencoded, so callers must pass sid and the other values already
        // valid in a query string.
        String url = bookserver + "/key/get.do?type=1&sid=" + sid;
        return new GetKeyResponse(fetchBody(url));
    }
    
    public static PutKeyResponse putCloudToken(String bookserver, String sid, String deviceId, String word1, String word2) {
        String url = bookserver + "/key/put.do?sid=" + sid + "&key1=" + word1 + "&key2=" + word2 + "&deviceId=" + deviceId;
        return new PutKeyResponse(fetchBody(url));
    }
    
    public static BookResourceResponse getBookResource(String auctionId, String hashKey, String searchKey, int bookType) {
        String url = UrlBuilder.getBookResourceUrl();
        // A "?" is appended, so getBookResourceUrl must return a URL without a query. hashKey
        // travels as deviceId and searchKey as verifycode.
        url += "?itemId=" + auctionId + "&deviceId=" + hashKey + "&bookType=" + bookType + "&verifycode=" + searchKey;
        url = ReaderUtils.appendCommonParams(ReaderRuntime.getInstance().getContext(), url);
        String res = fetchBody(url);
        BookResourceResponse response = BookResourceResponse.fromJson(res, BookResourceResponse.class);
        // A null result, whether from a failed fetch or from a body fromJson could not map, is
        // reported with the raw body and still returned.
        if (null == response) {
            Properties pt = new Properties();
            pt.put("bookDownloadSubError1", "getEncodedItemKeyV2 result null json:" + res);
            TBS.Ext.trackEventProperties("24014", pt);
        }
        return response;
    }
    
    public static KeyResponse requestKey(String url){
        return new KeyResponse(fetchBody(url));
    }
    
    private static String fetchBody(String url) {
        Connection conn;
        String res = null;
        try {
            // ignoreContentType lets Jsoup return JSON bodies, which it would otherwise reject as
            // not HTML.
            conn = Jsoup.connect(url).ignoreContentType(true);
            res = conn.execute().body();
        } catch (IOException e) {
            if (!TextUtils.isEmpty(url)) {
            	Properties pt = new Properties();
            	String errorDetail = e.toString();
            	// The error label is picked by matching the URL path. Other URLs, such as
            	// key/put.do or a requestKey URL, send event 24014 with empty properties.
            	if (url.contains("/key/get.do?type=1&sid=")) {
            		pt.put("bookDownloadSubError1", "getCloudToken error detail："+ errorDetail);
				}else if (url.contains("/api2/getBookResourceV2.do")) {
					pt.put("bookDownloadSubError1", "getEncodedItemKey error detail："+ errorDetail);
				}
            	TBS.Ext.trackEventProperties("24014", pt);
			}else {
				Properties pt = new Properties();
				String errorDetail =  "get error url is null"+(e.getStackTrace() == null ? "statck null":e.getStackTrace().toString());
            	pt.put("bookDownloadSubError1", errorDetail);
            	TBS.Ext.trackEventProperties("24014", pt);
			}

        } catch (Exception e) {
        	// Exceptions other than IOException take the same reporting path, so no failure
        	// escapes fetchBody and res stays null.
        	if (!TextUtils.isEmpty(url)) {
            	Properties pt = new Properties();
            	String errorDetail = e.toString();
            	if (url.contains("/key/get.do?type=1&sid=")) {
            		pt.put("bookDownloadSubError1", "getCloudToken error detail："+ errorDetail);
				}else if (url.contains("/api2/getBookResourceV2.do")) {
					pt.put("bookDownloadSubError1", "getEncodedItemKey error detail："+ errorDetail);
				}
            	TBS.Ext.trackEventProperties("24014", pt);
			}else {
				Properties pt = new Properties();
            	pt.put("bookDownloadSubError1", "get error  url is null" + (e.getStackTrace() == null ? "statck null":e.getStackTrace().toString()));
            	TBS.Ext.trackEventProperties("24014", pt);
			}
        }

        return res;

    }
}
