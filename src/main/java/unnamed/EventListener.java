package unnamed;

/**
 * Told of each DnsEvent that the EventDispatcher dispatches.
 */
public interface EventListener {

	void onEvent(DnsEvent event);
}
