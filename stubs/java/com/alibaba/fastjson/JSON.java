/*
 * Stand-in for the vendor's fastjson library (com.alibaba.fastjson.JSON): parses and writes JSON
 * by handing on to Gson. Untyped parses give JSONObject / JSONArray trees whose numbers are
 * Integer, Long or BigDecimal; typed parses fill the class's fields (JSONField names honoured).
 */
package com.alibaba.fastjson;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

public abstract class JSON {

    /**
     * Gson reads and writes fields directly, private ones included, and ignores getters and
     * setters, while fastjson works through public getters and setters; Gson also writes HTML
     * characters such as < and > as unicode escapes by default, which fastjson does not.
     */
    static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field f) {
                    // JSONField is read here on fields only, while fastjson also honours it on
                    // getter and setter methods; names must also match exactly, unlike fastjson's
                    // parsing, which matches field names ignoring case.
                    JSONField annotation = f.getAnnotation(JSONField.class);
                    if (annotation != null && annotation.name().length() > 0) {
                        return annotation.name();
                    }
                    return f.getName();
                }
            })
            .registerTypeAdapter(JSONObject.class, new JsonDeserializer<JSONObject>() {
                @Override
                public JSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                    return json.isJsonObject() ? toJSONObject(json.getAsJsonObject()) : null;
                }
            })
            .registerTypeAdapter(JSONArray.class, new JsonDeserializer<JSONArray>() {
                @Override
                public JSONArray deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                    return json.isJsonArray() ? toJSONArray(json.getAsJsonArray()) : null;
                }
            })
            .create();

    static Object parse(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        return toJava(JsonParser.parseString(text));
    }

    public static JSONObject parseObject(String text) {
        Object value = parse(text);
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        // fastjson throws its own JSONException for text that is not an object, not
        // IllegalArgumentException.
        throw new IllegalArgumentException("not a JSON object: " + text);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        return GSON.fromJson(text, clazz);
    }

    public static <T> T parseObject(String text, TypeReference<T> type) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        return GSON.fromJson(text, type.getType());
    }

    public static JSONArray parseArray(String text) {
        Object value = parse(text);
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new IllegalArgumentException("not a JSON array: " + text);
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        return GSON.fromJson(text, com.google.gson.reflect.TypeToken.getParameterized(List.class, clazz).getType());
    }

    public static String toJSONString(Object object) {
        return GSON.toJson(object);
    }

    public static String toJSONString(Object object, boolean prettyFormat) {
        return prettyFormat ? GSON.newBuilder().setPrettyPrinting().create().toJson(object) : GSON.toJson(object);
    }

    public String toJSONString() {
        return GSON.toJson(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    static Object toJava(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return toJSONObject(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            return toJSONArray(element.getAsJsonArray());
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String text = primitive.getAsString();
            if (text.indexOf('.') >= 0 || text.indexOf('e') >= 0 || text.indexOf('E') >= 0) {
                return new BigDecimal(text);
            }
            BigInteger number = new BigInteger(text);
            if (number.bitLength() < 32) {
                return number.intValue();
            }
            if (number.bitLength() < 64) {
                return number.longValue();
            }
            return number;
        }
        return primitive.getAsString();
    }

    static JSONObject toJSONObject(JsonObject object) {
        JSONObject result = new JSONObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            result.put(entry.getKey(), toJava(entry.getValue()));
        }
        return result;
    }

    static JSONArray toJSONArray(JsonArray array) {
        JSONArray result = new JSONArray();
        for (JsonElement element : array) {
            result.add(toJava(element));
        }
        return result;
    }

    /**
     * Converts a value of a JSONObject / JSONArray to the given class, as the typed getters do.
     */
    static <T> T castTo(Object value, Class<T> clazz) {
        if (value == null || clazz.isInstance(value)) {
            return clazz.cast(value);
        }
        String text = value instanceof String ? (String) value : GSON.toJson(value);
        return parseObject(text, clazz);
    }
}
