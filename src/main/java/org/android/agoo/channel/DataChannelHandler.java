/*
 * Callback contract for channel events; each method receives the id of the session the event
 * belongs to. DataChannelHandlerHelper relays every call to each registered handler.
 */
package org.android.agoo.channel;

import java.util.Map;

public abstract interface DataChannelHandler
{
  public abstract void onCommand(int sessionId, String cmd, Object command);

  public abstract void onConnectBegin(int sessionId, Object from, Object to);

  public abstract void onConnectError(int sessionId, Object from, Object to, int code, Map<String, String> headers);

  public abstract void onConnectTimeout(int sessionId, Object from, Object to, Throwable e);

  public abstract void onConnected(int sessionId, Object from, Object to, Map<String, String> headers);

  public abstract void onData(int sessionId, String path, Object data);

  public abstract void onDisconnected(int sessionId, Object from, Object to);

  public abstract void onError(int sessionId, Object from, Object to, Throwable e);

  public abstract void onPing(int sessionId);

  public abstract void onReadTimeout(int sessionId, Object from, Object to, Throwable e);
}
