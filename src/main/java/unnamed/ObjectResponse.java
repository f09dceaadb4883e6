/*
 * Reads "obj", "pobj" and "url" as strings. A missing field returns null and sets status 99999,
 * which turns isSuccess false.
 */
package unnamed;

public class ObjectResponse extends ApiResponse2 {
    public ObjectResponse(String raw) {
        super(raw);
    }
    
    public String getObj() {
        return getField("obj");
    }
    
    public String getPobj() {
        return getField("pobj");
    }
    
    public String getUrl() {
        return getField("url");
    }
}
