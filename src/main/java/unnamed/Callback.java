package unnamed;

/**
 * What every listener of a network request is: Callbacks holds the kinds (data, response code,
 * finish ...), and a request tells each listener what the listener's kinds ask for.
 */
public interface Callback {
}
