/*
 * Holds a count that reset sets to zero, and a static enabled flag.
 */
package unnamed;

public class RetryCounter {

    public static boolean enabled = false;

    private int count;

    public void reset() {
        count = 0;
    }
}
