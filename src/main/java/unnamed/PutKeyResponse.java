/*
 * Reply to key/put.do; callers read only the inherited status and success from it.
 */
package unnamed;

public class PutKeyResponse extends ApiResponse2 {
    public PutKeyResponse(String raw) {
        super(raw);
    }
}
