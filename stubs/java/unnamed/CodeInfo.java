// Stand-in for the UUID SDK's reply of a device id report: the HTTP status and the reply body.
package unnamed;

public class CodeInfo {

    private final int code;

    private final String description;

    public CodeInfo(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
