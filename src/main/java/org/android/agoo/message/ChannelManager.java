/*
 * Keeps one MessagePushChannel whose channel field holds the DataChannel picked by chooseChannel,
 * and reconnects or pings it as system and channel events arrive. Every event goes through
 * tryReconnect with two flags. Connectivity change, channel disconnect and channel error force a
 * disconnect and reconnect. Screen on and power connected reconnect only when the channel is not
 * connected. onTryConnect also pings a live channel. Connects and pings happen only while
 * isNetworkConnected reports a network.
 */
package org.android.agoo.message;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.android.agoo.channel.DataChannel;
import org.android.agoo.channel.chunked.MTopChunkedChannel;
import org.android.agoo.channel.spdy.SpdyChannel;
import org.android.agoo.log.AgooLog;

public final class ChannelManager {
	private static final String TAG = "Agoo.ChannelManager";
	private static final int MAX_STAUTS_COUNT = 5;
	private static final int NET_APN_TYPE_NET = 0x0;
	private static final int NET_APN_TYPE_WAP = 0x1;
	private static final int NET_APN_TYPE_OTHER = 0x2;

	private final long[] netStatus = new long[MAX_STAUTS_COUNT];
	private final long[] eventStatus = new long[MAX_STAUTS_COUNT];
	private final long[] channelStatus = new long[MAX_STAUTS_COUNT];

	private MessagePushChannel msgPush;
	private final MTopChunkedChannel chunkedChannel = new MTopChunkedChannel();
	private final SpdyChannel spdyChannel = null;
	/**
	 * Id returned by the last connect and handed to the next disconnect; it is 0 until a connect
	 * has run.
	 */
	private int sessionId;

	public ChannelManager() {
		msgPush = new MessagePushChannel();
		// Set here so tryReconnect can always call methods on msgPush.channel.
		msgPush.channel = chooseChannel();
	}

	public boolean isNetworkConnected(Context inContext) {
		// Without a context the network is assumed to be available
		if (inContext == null) {
			return true;
		}
		ConnectivityManager manager = (ConnectivityManager) inContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
			// No active network counts as disconnected, as does a missing ConnectivityManager
			// below.
			return mNetworkInfo != null ? mNetworkInfo.isConnected() : false;
		}
		return false;
	}

	public DataChannel chooseChannel() {
		return chunkedChannel;
	}

	public void onBootCompleted() {

	}

	private void tryReconnect(boolean disconnectFirst, boolean ping, Context inContext) {
		DataChannel tmpChannel = msgPush.channel;
		// Example: onScreenOn while connected gives false and false, so nothing happens;
		// onTryConnect while connected skips to the ping branch.
		if (disconnectFirst || !tmpChannel.isConnect()) {
			// Disconnect runs even when the channel is already down, using the stale sessionId.
			tmpChannel.disconnect(sessionId);
			DataChannel selectedChannel = chooseChannel();
			// chooseChannel returns the same chunked instance every time, so with the shown code
			// the channel is kept.
			if (selectedChannel != tmpChannel) {
				msgPush.channel = selectedChannel;
			}
			if (isNetworkConnected(inContext)) {
				// Without a network no connect happens and sessionId keeps its old value until a
				// later event retries.
				sessionId = msgPush.channel.connect(false);
			}
		} else if (ping) {
			if (isNetworkConnected(inContext)) {
				msgPush.channel.ping(true);
			}
		}
	}

	public void onConnectivityChange(Context inContext) {
		AgooLog.d(TAG, "network_change");
		tryReconnect(true, false, inContext);
	}

	public void onScreenOn(Context inContext) {
		AgooLog.d(TAG, "screen_on");
		tryReconnect(false, false, inContext);
	}

	public void onPowerConnected(Context inContext) {
		AgooLog.d(TAG, "power_connected");
		tryReconnect(false, false, inContext);
	}

	public void onTryConnect(Context inContext) {
		tryReconnect(false, true, inContext);
	}

	public void onChannelDisconnected(Context inContext) {
		tryReconnect(true, false, inContext);
	}

	public void onChannelError(Context inContext) {
		tryReconnect(true, false, inContext);
	}
}
