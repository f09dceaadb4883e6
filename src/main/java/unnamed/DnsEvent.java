package unnamed;

import java.util.EventObject;

/**
 * A failure of the HTTP DNS lookup, handed to the EventDispatcher's listeners: its kind, the time
 * it took in milliseconds (0 when not measured) and a message.
 */
public class DnsEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private DnsEventType type;
	private final long time;
	private String message;

	public DnsEvent(Object source, DnsEventType type, long time) {
		super(source);
		this.type = type;
		this.time = time;
	}

	public void setType(DnsEventType type) {
		this.type = type;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public DnsEventType getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	public String getMessage() {
		return message;
	}
}
