/*
 * Holds one process-wide mutable int in a static field.
 */
package unnamed;

public class Counter {

	public static int value;
}
