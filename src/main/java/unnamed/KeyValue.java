package unnamed;

/**
 * A name and its value, as request parameters and headers are given.
 */
public interface KeyValue {
}
