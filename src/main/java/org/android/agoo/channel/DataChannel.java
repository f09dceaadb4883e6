/*
 * Contract for a data channel. It is configured, connected under a numbered session, disconnected
 * by session id and shut down, and readyState reports one of the STATUS values.
 */
package org.android.agoo.channel;

public abstract interface DataChannel
{
  /**
   * connect adds this step to the session id, so successive sessions of one channel are numbered
   * 10, 20, 30.
   */
  public static final int SESSION_STEP = 10;
  public static final int STATUS_CONNECTED = 3;
  public static final int STATUS_CONNECTING = 2;
  public static final int STATUS_DISCONNECTED = 4;
  public static final int STATUS_INITED = 1;
  public static final int STATUS_SHUTDOWN = 5;
  public static final int STATUS_UNINITED = 0;
  public static final int TYPE_HTTP_URL_CHUNKED = 0;
  public static final int TYPE_SPDY = 1;

  public abstract int addHandler(DataChannelHandler... inHandlers);

  public abstract boolean config(ChannelConfig config);

  public abstract int connect(boolean reconnect);

  public abstract boolean disconnect(int sessionId);

  public abstract boolean isConnect();

  public abstract void ping(boolean enforce);

  public abstract int readyState();

  public abstract void sendCommand(String cmd, byte[] command);

  public abstract void sendData(String to, byte[] data);

  public abstract boolean shutdown();
}
