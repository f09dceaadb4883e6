/*
 * Holds connection timing marks in volatile longs, so values written on one thread are seen by
 * readers on another.
 */
package org.android.agoo.channel;

public class DataChannelProperties
{
  public volatile long beginConnectTime;
  public volatile long connectedTime;
  public volatile long disconnectTime;
  public volatile long lastClientTransferTime;
  public volatile long lastServerTransferTime;
}
