/*
 * Two connection kinds, each constructed with a distinct integer code, 1 or 2.
 */
package unnamed;

public enum ConnectionType {
	HTTP(1), SPDY(2);

	private int connectionType;

	private ConnectionType(int connType) {
		connectionType = connType;
	}
}
