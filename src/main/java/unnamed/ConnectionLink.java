/*
 * Holds, for one stored persistent host and port, the request settings, the listener that receives
 * its events, and the live session, which PersistentEngine sets and clears directly through the
 * public field.
 */
package unnamed;

import anetwork.channel.aidl.ParcelableNetworkListener;

import org.android.spdy.SpdySession;

public class ConnectionLink {
	public RequestConfig config;
	public ParcelableNetworkListener listener;
	public SpdySession session;

	public RequestConfig getConfig() {
		return config;
	}

	public void setConfig(RequestConfig config) {
		this.config = config;
	}

	public ParcelableNetworkListener getListener() {
		return listener;
	}

	public void setListener(ParcelableNetworkListener listener) {
		this.listener = listener;
	}
}
