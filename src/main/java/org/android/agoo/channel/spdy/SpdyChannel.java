/*
 * Implements DataChannel with fixed results and no state: addHandler, readyState and connect
 * return 0, the boolean methods return false, and ping, sendData and sendCommand do nothing.
 * Handlers passed in are not kept, so none of their callbacks are ever invoked from here.
 */
package org.android.agoo.channel.spdy;

import org.android.agoo.channel.ChannelConfig;
import org.android.agoo.channel.DataChannel;
import org.android.agoo.channel.DataChannelHandler;

public class SpdyChannel implements DataChannel {

	@Override
	public int addHandler(DataChannelHandler... inHandlers) {
		return 0;
	}

	@Override
	public boolean config(ChannelConfig config) {
		return false;
	}

	@Override
	public boolean shutdown() {
		return false;
	}

	@Override
	public int readyState() {
		return 0;
	}

	@Override
	public boolean isConnect() {
		return false;
	}

	@Override
	public int connect(boolean reconnect) {
		return 0;
	}

	@Override
	public boolean disconnect(int sessionId) {
		return false;
	}

	@Override
	public void ping(boolean enforce) {
		
	}

	@Override
	public void sendData(String dataId, byte[] data) {
		
	}

	@Override
	public void sendCommand(String command, byte[] data) {
		
	}

}
