/*
 * Sends the channel's connection through an HTTP proxy when a host is set and the port is not -1,
 * and otherwise falls back to the direct connection of the base class.
 */
package org.android.agoo.channel.chunked;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;

public class ProxyHttpURLChunkedChannel extends HttpURLChunkedChannel
{
  private volatile String host;
  private volatile int port;

  protected HttpURLConnection openConnection()
    throws IOException
  {
    if (hasProxy())
    {
      // The host name is resolved here, so an unknown host makes the open fail with an
      // IOException.
      Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getByName(this.host), this.port));
      return (HttpURLConnection)this.url.openConnection(proxy);
    }
    return super.openConnection();
  }

  protected final String getHost()
  {
    return this.host;
  }

  protected final int getPort()
  {
    return this.port;
  }

  protected final boolean hasProxy()
  {
    return (this.host != null) && (this.port != -1);
  }
}
