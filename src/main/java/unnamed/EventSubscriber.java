/*
 * Single callback through which implementors receive ReadEvent instances.
 */
package unnamed;

public interface EventSubscriber {

	void onEventMainThread(ReadEvent readEvent);
}
