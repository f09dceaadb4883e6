/*
 * Single-method callback signalled when some work finishes, carrying no result.
 */
package unnamed;

public interface DoneCallback {
    void onDone();
}
