/*
 * Key-fetch reply; getObj reads "obj" and sets status 99999 when it is missing.
 */
package unnamed;

public class GetKeyResponse extends ApiResponse2 {
    public GetKeyResponse(String raw) {
        super(raw);
    }
    
    public String getObj() {
        return getField("obj");
    }
}
