/*
 * Writes one debug log line through AgooLog for each channel event it is given. The log tag is
 * "Agoo.Channel." followed by the name passed to the constructor. Each callback passes the session
 * id, host and port, plus headers, status, exception message or payload where the event has them,
 * as separate arguments of one AgooLog.d call; the tag is the only state.
 */
package org.android.agoo.channel.handler;

import java.util.Map;

import org.android.agoo.channel.DataChannelHandler;
import org.android.agoo.log.AgooLog;

public class LogHandler implements DataChannelHandler {
	private final String tag;

	public LogHandler(String tag) {
		// The prefix groups every channel's log lines under one tag family; for example "Spdy"
		// gives the tag "Agoo.Channel.Spdy".
		this.tag = "Agoo.Channel." + tag;
	}

	@Override
	public void onConnectBegin(int sessionId, Object host, Object port) {
		AgooLog.d(tag, "Connecting[", sessionId, "]:", host, "==>", port);
	}

	@Override
	public void onConnected(int sessionId, Object host, Object port, Map<String, String> responseHeaders) {
		AgooLog.d(tag, "Connected[", sessionId, "]:", host, "==>", port, ' ', responseHeaders);
	}

	@Override
	public void onDisconnected(int sessionId, Object host, Object port) {
		AgooLog.d(tag, "Disconnected[", sessionId, "]:", host, "==>", port);
	}

	@Override
	public void onConnectTimeout(int sessionId, Object host, Object port, Throwable exception) {
		// getMessage() is called directly, so a null exception throws NullPointerException here
		// instead of logging; the same holds in onReadTimeout and onError.
		AgooLog.d(tag, "ConnectTimeout[", sessionId, "]:", exception.getMessage(), ' ', host, "==>", port);
	}

	@Override
	public void onReadTimeout(int sessionId, Object host, Object port, Throwable exception) {
		AgooLog.d(tag, "ReadTimeout[", sessionId, "]:", exception.getMessage(), ' ', host, "==>", port);
	}

	@Override
	public void onConnectError(int sessionId, Object host, Object port, int status, Map<String, String> responseHeaders) {
		// Status and headers are logged together, so both the status code and the server's
		// response headers appear in one line.
		AgooLog.d(tag, "ConnectError[", sessionId, "]:", status, ' ', host, "==>", port, ' ', responseHeaders);
	}

	@Override
	public void onError(int sessionId, Object host, Object port, Throwable exception) {
		AgooLog.d(tag, "Error[", sessionId, "]:", exception.getMessage(), ' ', host, "==>", port);
	}

	@Override
	public void onPing(int sessionId) {
		AgooLog.d(tag, "KeepAlive[", sessionId, "]");
	}

	@Override
	public void onData(int sessionId, String id, Object data) {
		AgooLog.d(tag, "ReceiveData[", sessionId, "]:", id, ' ', data);
	}

	@Override
	public void onCommand(int sessionId, String command, Object data) {
		AgooLog.d(tag, "ReceiveCommand[", sessionId, "]:", command, ' ', data);
	}

}
