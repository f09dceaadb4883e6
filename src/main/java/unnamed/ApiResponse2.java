/*
 * Wraps a raw JSON reply: the constructor parses it and takes its "status" as the status, and
 * subclasses read string fields through getField. Success holds only while status is 0. Blank
 * input, unparsable input or a missing "status", and a failed field read each set their own
 * nonzero status.
 */
package unnamed;

import org.json.JSONObject;
import org.jsoup.internal.StringUtil;

public class ApiResponse2 {
    private int status;
    private boolean success;
    protected JSONObject json;
    private String rawJson;
    
    public ApiResponse2(String raw) {
        this.rawJson = raw;
        
        if(StringUtil.isBlank(raw)) {
            this.setStatus(99998);
            
            return;
        }
        
        try {
            this.json = new JSONObject(raw);
            this.setStatus(this.json.getInt("status"));
            
        } catch (Exception e) {
            this.setStatus(100000);
        }
    }
    
    public int getStatus() {
        return status;
    }
    
    public void setStatus(int status) {
        this.status = status;
        // success is derived here, so every status change, the error codes included, keeps
        // isSuccess in step with status.
        this.success = status == 0;
    }
    
    public boolean isSuccess() {
        return this.success;
    }
    
    protected String getField(String name) {
        String re = null;
        if (name != null) {
            try {
                // When raw was blank, json is null, so this call throws and the status 99998 is
                // replaced by 99999.
                re = this.json.getString(name);
            } catch (Exception ex) {
                this.setStatus(99999);
            }
        }
        
        return re;
    }
    
    public String getRawJson() {
        return this.rawJson;
    }
}
