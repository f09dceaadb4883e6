/*
 * Base for channels that keeps shared state in volatile fields, so values written by one thread
 * are seen by others, and passes handler registration to a single DataChannelHandlerHelper.
 */
package org.android.agoo.channel;

import java.util.Map;

public abstract class AbstractDataChannel
  implements DataChannel
{
  public volatile int connectTimeout = 5000;
  public final DataChannelHandlerHelper handlerHelper = new DataChannelHandlerHelper();
  public volatile int readTimeout = 600000;
  public volatile Map<String, String> reqHeaders;
  public volatile int status = STATUS_UNINITED;

  public int addHandler(DataChannelHandler... inHandlers)
  {
    return this.handlerHelper.addHandler(inHandlers);
  }

  /**
   * Runs the subclass's shutdown before the object is collected.
   */
  protected void finalize()
    throws Throwable
  {
    shutdown();
    super.finalize();
  }

  public boolean isConnect()
  {
    // Only statuses 2 and 3 count as connected; an inited, disconnected or shut-down channel
    // reports false.
    return (this.status == STATUS_CONNECTING) || (this.status == STATUS_CONNECTED);
  }

  public int readyState()
  {
    return this.status;
  }
}
