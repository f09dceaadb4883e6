/*
 * Keeps an array of handlers and fans each channel event out to all of them. addHandler grows the
 * array by copying it, and every dispatch method walks it from index 0 upward, so handlers run in
 * the order they were added. Dispatch does nothing until the first handler is added. An exception
 * thrown by one handler propagates to the caller and skips the handlers after it.
 */
package org.android.agoo.channel;

import java.util.Map;

public class DataChannelHandlerHelper
{
  /**
   * Stays null until the first successful addHandler; each later add replaces it with a new,
   * larger array instead of changing it in place.
   */
  private DataChannelHandler[] handlers;

  /**
   * Appends the given handlers after the existing ones and returns the new total, or -1 when
   * inHandlers is null or empty. Duplicates are kept, so a handler added twice is called twice. A
   * null element is stored and makes dispatch throw NullPointerException when the loop reaches it.
   * Example: with 2 handlers registered and 3 passed in, the array grows to 5 and 5 is returned.
   */
  public int addHandler(DataChannelHandler... inHandlers)
  {
	  int length = -1;
      if ((inHandlers != null) &&
          (inHandlers.length != 0)) {
    	DataChannelHandler[] newHandlers;
        if ((this.handlers == null) || (this.handlers.length == 0)) {
        	newHandlers =
              new DataChannelHandler[inHandlers.length];
        } else {
          newHandlers =
              new DataChannelHandler[this.handlers.length + inHandlers.length];
          System.arraycopy(this.handlers, 0, newHandlers, 0, this.handlers.length);
        }
        // The target offset is the old length, or 0 when there was no array, so the new handlers
        // land right after the copied ones.
        System.arraycopy(inHandlers, 0, newHandlers, this.handlers == null ? 0 : this.handlers.length, inHandlers.length);
        this.handlers = newHandlers;
        length = this.handlers.length;
      }
    return length;
  }

  /**
   * Each on* method below follows the same pattern: it skips dispatch while no handlers exist,
   * then calls the same method on every handler with the same arguments.
   */
  public void onCommand(int sessionId, String cmd, Object command)
  {
    if (this.handlers != null)
    {
      int count = this.handlers.length;
      // The loop ends only through the index check, or early when a handler throws.
      for (int index = 0; ; index++)
      {
        if (index >= count)
          return;
        this.handlers[index].onCommand(sessionId, cmd, command);
      }
    }
  }

  public void onConnectBegin(int sessionId, Object from, Object to)
  {
    if (this.handlers != null)
    {
      int count = this.handlers.length;
      for (int index = 0; ; index++)
      {
        if (index >= count)
          return;
        this.handlers[index].onConnectBegin(sessionId, from, to);
      }
    }
  }

  public void onConnectError(int sessionId, Object from, Object to, int code, Map<String, String> headers)
  {
    if (this.handlers != null)
    {
      int count = this.handlers.length;
      for (int index = 0; ; index++)
      {
        if (index >= count)
          return;
        this.handlers[index].onConnectError(sessionId, from, to, code, headers);
      }
    }
  }

  public void onConnectTimeout(int sessionId, Object from, Object to, Throwable e)
  {
    if (this.handlers != null)
    {
      int count = this.handlers.length;
      for (int index = 0; ; index++)
      {
        if (index >= count)
          return;
        this.handlers[index].onConnectTimeout(sessionId, from, to, e);
      }
    }
  }

  public void onConnected(int sessionId, Object from, Object to, Map<String, String> headers)
  {
    if (this.handlers != null)
    {
      int count = this.handlers.length;
      for (int index = 0; ; index++)
      {
        if (index >= count)
          return;
        this.handlers[index].onConnected(sessionId, from, to, headers);
      }
    }
  }

  public void onData(int sessionId, String path, Object data)
  {
    if (this.handlers != null)
    {
      int count = this.handlers.length;
      for (int index = 0; ; index++)
      {
        if (index >= count)
          return;
        this.handlers[index].onData(sessionId, path, data);
      }
    }
  }

  public void onDisconnected(int sessionId, Object from, Object to)
  {
    if (this.handlers != null)
    {
      int count = this.handlers.length;
      for (int index = 0; ; index++)
      {
        if (index >= count)
          return;
        this.handlers[index].onDisconnected(sessionId, from, to);
      }
    }
  }

  public void onError(int sessionId, Object from, Object to, Throwable e)
  {
    if (this.handlers != null)
    {
      int count = this.handlers.length;
      for (int index = 0; ; index++)
      {
        if (index >= count)
          return;
        this.handlers[index].onError(sessionId, from, to, e);
      }
    }
  }

  public void onPing(int sessionId)
  {
    if (this.handlers != null)
    {
      int count = this.handlers.length;
      for (int index = 0; ; index++)
      {
        if (index >= count)
          return;
        this.handlers[index].onPing(sessionId);
      }
    }
  }

  public void onReadTimeout(int sessionId, Object from, Object to, Throwable e)
  {
    if (this.handlers != null)
    {
      int count = this.handlers.length;
      for (int index = 0; ; index++)
      {
        if (index >= count)
          return;
        this.handlers[index].onReadTimeout(sessionId, from, to, e);
      }
    }
  }
}
