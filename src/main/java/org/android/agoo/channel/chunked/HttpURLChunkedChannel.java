/*
 * Supplies an HttpURLChunkedWorker bound to this channel as the task that connect submits for each
 * new session.
 */
package org.android.agoo.channel.chunked;

import java.util.concurrent.Callable;

public class HttpURLChunkedChannel extends AbstractChunkedChannel
{
  protected Callable<Integer> getChannelWorker()
  {
    return new HttpURLChunkedWorker(this);
  }

  public String toString()
  {
    return "HttpURLChunkedChannel";
  }
}
