package unnamed;

/**
 * Callback with no arguments or result. onDone signals completion only.
 */
public interface Callback2 {
    void onDone();
}
