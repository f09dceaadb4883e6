/*
 * Stamps connection timestamps into the shared DataChannelProperties object passed to the
 * constructor as channel events arrive. A connect attempt resets the times, a successful
 * connection seeds them, and a disconnect records its instant. Ping, data and command events each
 * move lastServerTransferTime forward. Timeout and error callbacks leave every field unchanged,
 * and lastClientTransferTime is written only at connect begin and connected.
 */
package org.android.agoo.channel.handler;

import java.util.Map;

import org.android.agoo.channel.DataChannelHandler;
import org.android.agoo.channel.DataChannelProperties;

public class TimeHandler implements DataChannelHandler {
	private final DataChannelProperties channelProperties;

	public TimeHandler(DataChannelProperties channelProperties) {
		this.channelProperties = channelProperties;
	}

	@Override
	public void onConnectBegin(int sessionId, Object host, Object port) {
		channelProperties.beginConnectTime = System.currentTimeMillis();
		// The chained assignment zeroes four fields at once, so none keeps a value from an earlier
		// session while this attempt is pending.
		channelProperties.connectedTime = channelProperties.disconnectTime = channelProperties.lastClientTransferTime = channelProperties.lastServerTransferTime = 0;
	}

	@Override
	public void onConnected(int sessionId, Object host, Object port, Map<String, String> responseHeaders) {
		long connectedTime = System.currentTimeMillis();
		channelProperties.connectedTime = connectedTime;
		// Both transfer times start at the connect instant rather than at zero; for example,
		// connecting at 1000 ms sets connectedTime, lastClientTransferTime and
		// lastServerTransferTime all to 1000.
		channelProperties.lastClientTransferTime = channelProperties.lastServerTransferTime = connectedTime;
	}

	@Override
	public void onDisconnected(int sessionId, Object host, Object port) {
		channelProperties.disconnectTime = System.currentTimeMillis();
	}

	/**
	 * Failures record nothing here, so after a timeout connectedTime stays 0 from the reset in
	 * onConnectBegin.
	 */
	@Override
	public void onConnectTimeout(int sessionId, Object host, Object port, Throwable exception) {

	}

	@Override
	public void onReadTimeout(int sessionId, Object host, Object port, Throwable exception) {

	}

	@Override
	public void onConnectError(int sessionId, Object host, Object port, int status, Map<String, String> responseHeaders) {

	}

	@Override
	public void onError(int sessionId, Object host, Object port, Throwable exception) {

	}

	@Override
	public void onPing(int sessionId) {
		// A keep-alive counts as server traffic just like data and commands.
		channelProperties.lastServerTransferTime = System.currentTimeMillis();
	}

	@Override
	public void onData(int sessionId, String id, Object data) {
		channelProperties.lastServerTransferTime = System.currentTimeMillis();
	}

	@Override
	public void onCommand(int sessionId, String command, Object data) {
		channelProperties.lastServerTransferTime = System.currentTimeMillis();
	}

}
