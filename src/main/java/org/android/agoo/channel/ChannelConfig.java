/*
 * Mutable settings passed to config; AbstractChunkedChannel copies target, headers and both
 * timeouts from it, and MTopRequestBuilder reads the remaining fields.
 */
package org.android.agoo.channel;

import android.content.Context;

import java.util.Map;

public final class ChannelConfig
{
  public String appKey;
  public String appSecret;
  public int conntectTimeout = 3000;
  public Context context;
  public String deviceToken;
  public Map<String, String> headers;
  public Map<String, Object> params;
  public int readTimeout = 600000;
  public String target;
  public String targetHost;
  public int targetPort;
  public String ttid;
}
