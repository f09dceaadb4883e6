/*
 * Stand-in for the vendor's fastjson library (com.alibaba.fastjson.JSONObject): a JSON object as
 * an ordered Map, with the typed getters the app calls; text comes from and goes to Gson (JSON).
 */
package com.alibaba.fastjson;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps its entries in a private map that every Map call reaches directly; the typed getters
 * convert the stored value on each read.
 */
public class JSONObject extends JSON implements Map<String, Object> {

    /**
     * Insertion order is always kept here, unlike fastjson, whose default JSONObject uses an
     * unordered HashMap.
     */
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public JSONObject getJSONObject(String key) {
        Object value = map.get(key);
        if (value instanceof Map && !(value instanceof JSONObject)) {
            return castTo(value, JSONObject.class);
        }
        if (value instanceof String) {
            return parseObject((String) value);
        }
        return (JSONObject) value;
    }

    public JSONArray getJSONArray(String key) {
        Object value = map.get(key);
        if (value instanceof String) {
            return parseArray((String) value);
        }
        if (value instanceof Collection && !(value instanceof JSONArray)) {
            return castTo(value, JSONArray.class);
        }
        return (JSONArray) value;
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    public int getIntValue(String key) {
        Object value = map.get(key);
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String text = value.toString().trim();
        // The text "null" throws NumberFormatException here, where fastjson reads it as 0.
        return text.length() == 0 ? 0 : Integer.parseInt(text);
    }

    public Boolean getBoolean(String key) {
        Object value = map.get(key);
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        String text = value.toString().trim();
        return text.length() == 0 ? null : ("true".equalsIgnoreCase(text) || "1".equals(text));
    }

    public boolean getBooleanValue(String key) {
        Boolean value = getBoolean(key);
        return value != null && value;
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    @Override
    public Object get(Object key) {
        return map.get(key);
    }

    @Override
    public Object put(String key, Object value) {
        return map.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        return map.remove(key);
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> m) {
        map.putAll(m);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Set<String> keySet() {
        return map.keySet();
    }

    @Override
    public Collection<Object> values() {
        return map.values();
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        return map.entrySet();
    }

    @Override
    public boolean equals(Object obj) {
        return map.equals(obj);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }
}
