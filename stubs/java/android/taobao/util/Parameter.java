/*
 * Stand-in for the vendor's old API layer (android.taobao.util.Parameter): the named parameters of
 * a request, in the order they were put.
 */
package android.taobao.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class Parameter {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public void putParam(Map<String, String> values) {
        params.putAll(values);
    }

    public String getValue(String key) {
        return params.get(key);
    }

    public void clearParam() {
        params.clear();
    }

    public Map<String, String> getParams() {
        return params;
    }
}
