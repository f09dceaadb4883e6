/*
 * Event type for reading actions; it is the type EventSubscriber receives.
 */
package unnamed;

public class ReadEvent extends BaseEvent {
	public ReadEvent(String action) {
		super(action);
	}
}
