/*
 * Stand-in for the vendor's old API layer (android.taobao.apirequest.TaoApiRequest): builds the GET
 * URL of an MTOP API in the gateway's wire format (see mtopsdk.mtop.intf.Mtop):
 * <base>/<api>/<v>/?<data parameters>&<other parameters>.
 */
package android.taobao.apirequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class TaoApiRequest {

    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, String> dataParams = new LinkedHashMap<String, String>();

    /** "api" and "v" name the API; other names are sent as they are. */
    public void addParams(String key, String value) {
        params.put(key, value);
    }

    public void addDataParam(String key, String value) {
        dataParams.put(key, value);
    }

    public String generalRequestUrl(String baseUrl) {
        if (baseUrl == null) {
            return null;
        }
        StringBuilder url = new StringBuilder(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/");
        url.append(encode(params.get("api"))).append('/').append(encode(params.get("v"))).append("/?");
        Map<String, String> query = new LinkedHashMap<String, String>(dataParams);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!"api".equals(entry.getKey()) && !"v".equals(entry.getKey())) {
                query.put(entry.getKey(), entry.getValue());
            }
        }
        boolean first = true;
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (!first) {
                url.append('&');
            }
            url.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            first = false;
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
