// Stand-in for the Agoo push SDK's request parameters: ordered names and values that form a URL
// query string.
package org.android.agoo.net.async;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String name, String value) {
        if (name != null && value != null) {
            params.put(name, value);
        }
    }

    public String getParamString() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
