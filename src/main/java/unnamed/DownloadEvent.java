/*
 * Event type for download actions; the action string becomes the BaseEvent type.
 */
package unnamed;

public class DownloadEvent extends BaseEvent {
	public DownloadEvent(String action) {
		super(action);
	}
}
