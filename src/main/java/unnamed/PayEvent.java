/*
 * Event type for payment actions; the action string becomes the BaseEvent type.
 */
package unnamed;

public class PayEvent extends BaseEvent {
	public PayEvent(String action) {
		super(action);
	}
}
