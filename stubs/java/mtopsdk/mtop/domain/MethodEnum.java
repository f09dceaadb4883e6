/*
 * Stand-in for the vendor MTOP SDK (mtopsdk.mtop.domain.MethodEnum): the HTTP method of a call.
 */
package mtopsdk.mtop.domain;

public enum MethodEnum {
    GET("GET"), POST("POST");

    private final String method;

    MethodEnum(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
