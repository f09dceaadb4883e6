/*
 * Serializes a map to a JSON object string with org.json's JSONObject.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

public final class JsonUtil {
    public static String toJson(Map map) {
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }
}
