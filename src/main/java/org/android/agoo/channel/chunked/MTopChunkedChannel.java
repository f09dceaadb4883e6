/*
 * Rewrites config.target with a URL built from the other config fields before the base config
 * parses it, so config must not be null.
 */
package org.android.agoo.channel.chunked;

import org.android.agoo.channel.ChannelConfig;

public class MTopChunkedChannel extends HttpURLChunkedChannel
{
  public boolean config(ChannelConfig config)
  {
    config.target = MTopRequestBuilder.buildMTopGetUrl(config);
    return super.config(config);
  }

  public String toString()
  {
    return "MTopChunkedChannel";
  }
}
