package unnamed;

/**
 * Supplies what a persistent request sends when it is retried.
 */
public interface RetryCallback {

    String getRetryInfo();
}
