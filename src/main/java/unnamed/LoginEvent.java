/*
 * Event type for login actions; the action string becomes the BaseEvent type.
 */
package unnamed;

public class LoginEvent extends BaseEvent {
	public LoginEvent(String action) {
		super(action);
	}
}
