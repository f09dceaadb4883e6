/*
 * Stand-in for the vendor MTOP SDK (mtopsdk.mtop.domain.ProtocolEnum): URL scheme prefixes.
 */
package mtopsdk.mtop.domain;

public enum ProtocolEnum {
    HTTP("http://");

    private final String protocol;

    ProtocolEnum(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }
}
