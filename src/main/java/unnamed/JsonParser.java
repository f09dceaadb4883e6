package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON object text; success tells whether data holds it.
 */
public class JsonParser {

    public boolean success;

    public JSONObject data;

    public JsonParser parse(String text) {
        success = false;
        data = null;
        if (text != null) {
            try {
                data = new JSONObject(text);
                success = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }
}
