/*
 * ObjectResponse variant that reads "key", "pkey" and "downloadURL" instead, and also exposes a
 * string resultCode and an integer sp.
 */
package unnamed;

import org.json.JSONException;

public class KeyResponse extends ObjectResponse {
    public KeyResponse(String raw) {
        super(raw);
    }
    
    @Override
    public String getObj() {
        return getField("key");
    }
    
    @Override
    public String getPobj() {
        return getField("pkey");
    }
    
    @Override
    public String getUrl() {
        return getField("downloadURL");
    }
    
    public String getResultCode() {
        return getField("resultCode");
    }
    
    /**
     * Returns -1 when there is no JSON, no "sp" key, or a value that is not an integer. Unlike
     * getField, a failure here leaves the status unchanged.
     */
    public int getSp() {
        if (this.json != null && this.json.has("sp")) {
            try {
                return this.json.getInt("sp");
            } catch (JSONException ex) {
            }
        }
        
        return -1;
    }
}
