/*
 * Wraps fastjson parsing so that malformed text or a type mismatch yields null instead of an
 * exception.
 */
package unnamed;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON数据转换成相应的数据类（采用fastjson）
 */
public class JsonUtils {

    public static <T> T parseObject(String text, Class<T> cls) {
        T jsonObj = null;
        try {
            jsonObj = JSON.parseObject(text, cls);
        } catch (Exception e){
        }
        return jsonObj;
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        List<T> jsonArray = null;
        try {
            jsonArray = JSON.parseArray(text, clazz);
        } catch (Exception e){
        }
        return jsonArray;
    }


    public static String toJson(final Object what) {
        // The true flag turns on fastjson's pretty format. Serialization errors are not caught
        // here, unlike in the two parse methods.
        return JSON.toJSONString(what, true);
    }
}
