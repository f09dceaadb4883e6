/*
 * Declares no members of its own and only extends Callback under another type name.
 */
package unnamed;

public interface BookItemSource extends Callback {
	
}
