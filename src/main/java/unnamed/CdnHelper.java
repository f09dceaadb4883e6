package unnamed;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Resolves the download hosts ahead of time, so that a download whose host name fails can retry
 * on the address. init starts the resolver, addDomain resolves a host in the background, and
 * resolveHost answers from what was resolved, or resolves at once.
 */
public class CdnHelper {

	private final Map<String, String> addresses = new ConcurrentHashMap<String, String>();

	private ExecutorService executor;

	/**
	 * The context is not needed to resolve; the constructor takes it as the app's other helpers do.
	 */
	public CdnHelper(Context context) {
	}

	public synchronized void init() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
	}

	public synchronized void addDomain(final String domain) {
		if (executor == null || domain == null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				resolveHost(domain);
			}
		});
	}

	/**
	 * The host's address as text; null when it cannot be resolved.
	 */
	public String resolveHost(String host) {
		String address = addresses.get(host);
		if (address != null) {
			return address;
		}
		try {
			address = InetAddress.getByName(host).getHostAddress();
			addresses.put(host, address);
			return address;
		} catch (UnknownHostException e) {
			return null;
		}
	}

	public synchronized void release() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		addresses.clear();
	}
}
