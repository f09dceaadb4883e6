/*
 * Plain holder that pairs a command name with its value.
 */
package org.android.agoo.channel;

public class ChannelCommand
{
  public String name;
  public String value;
}
