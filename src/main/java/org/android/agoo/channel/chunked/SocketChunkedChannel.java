/*
 * Supplies a SocketChunkedWorker bound to this channel as the task that connect submits for each
 * new session.
 */
package org.android.agoo.channel.chunked;

import java.util.concurrent.Callable;

public class SocketChunkedChannel extends AbstractChunkedChannel
{
  protected Callable<Integer> getChannelWorker()
  {
    return new SocketChunkedWorker(this);
  }

  public String toString()
  {
    return "HttpURLChunkedChannel";
  }
}
