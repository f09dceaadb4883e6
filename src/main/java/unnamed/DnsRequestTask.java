/*
 * Runnable that performs one host-resolution pass for its request type; test and file request
 * types are accepted but do nothing when run.
 */
package unnamed;

public class DnsRequestTask implements Runnable {

	RequestType requestType;

	DnsEvent event;

	public DnsRequestTask(RequestType type, DnsEvent event) {
		this.requestType = type;
		this.event = event;
	}

	@Override
	public void run() {
		if (requestType != RequestType.SYSTEMDNSTEST
				&& requestType != RequestType.SYSTEMHTTPTEST
				&& requestType != RequestType.HTTPDNSFILE_READ
				&& requestType != RequestType.HTTPDNSFILE_WRITE) {
			HttpDnsResolver.resolveHosts(requestType);
		}
	}
}
