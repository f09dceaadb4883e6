// Stand-in for the UUID SDK's service actions: what a stored uuid came from.
package unnamed;

public enum ServiceAction {
    UPDATE
}
