/*
 * Base for channels that run a single worker task on a one-thread executor. config sets the URL
 * and status, connect numbers a new session and submits the worker from getChannelWorker,
 * disconnect cancels that worker, and shutdown also stops the executor. config, connect,
 * disconnect and shutdown are synchronized on the channel, so changes to the worker future and
 * session id happen one at a time. The client-to-server calls only write a log line.
 */
package org.android.agoo.channel.chunked;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.android.agoo.channel.AbstractDataChannel;
import org.android.agoo.channel.ChannelConfig;
import org.android.agoo.channel.DataChannelHandler;
import org.android.agoo.log.AgooLog;

public abstract class AbstractChunkedChannel extends AbstractDataChannel
{
  public static final int HTTP_CONNECT_TIMEOUT = 408;
  public static final int HTTP_GATEWAY_TIMEOUT = 504;
  public static final int HTTP_NOT_FOUND = 404;
  static final String TAG = "Agoo.Channel.Chunked";
  private ExecutorService executorService;
  /**
   * Id of the latest session; it starts at 0 and only connect changes it.
   */
  volatile int sessionId;
  protected volatile URL url;
  /**
   * Future of the current worker; null before the first connect and after disconnect clears it.
   */
  private Future<Integer> workerFuture;

  public int addHandler(DataChannelHandler... inHandlers)
  {
    return this.handlerHelper.addHandler(inHandlers);
  }

  /**
   * Returns true and sets status to INITED when a URL is known afterwards; a null config or a null
   * target keeps the URL from an earlier call. If config.target is not a valid URL, the exception
   * is swallowed and false is returned, with status, headers and timeouts left as they were.
   */
  public synchronized boolean config(ChannelConfig config)
  {
    try
    {
      if (config != null)
      {
        if (config.target != null)
          this.url = new URL(config.target);
        this.reqHeaders = config.headers;
        this.connectTimeout = config.conntectTimeout;
        this.readTimeout = config.readTimeout;
      }
      if (this.url != null)
      {
        this.status = STATUS_INITED;
        return true;
      }
      this.status = STATUS_UNINITED;
    }
    catch (Throwable e)
    {
    }
    return false;
  }

  public synchronized int connect(boolean reconnect)
  {
    // 0 means no new session was started; real session ids start at 10.
    int result = 0;
    try
    {
      // A finished or cancelled worker is forgotten so a new one can start. A live worker is kept
      // unless reconnect is true, in which case it is cancelled first.
      if (this.workerFuture != null)
      {
        if (this.workerFuture.isCancelled())
        {
          AgooLog.d("Agoo.Channel.Chunked", "Channel[", Integer.valueOf(this.sessionId), "] worker is already cancelled");
          this.workerFuture = null;
        }
        else if (this.workerFuture.isDone())
        {
          AgooLog.d("Agoo.Channel.Chunked", "Channel[", Integer.valueOf(this.sessionId), "] worker is already done");
          this.workerFuture = null;
        }
        else
        {
          if (!reconnect)
          {
            AgooLog.d("Agoo.Channel.Chunked", "Channel[", Integer.valueOf(this.sessionId), "] worker is already started");
            // Returns 0, not the running session's id, while a worker is still live.
            return result;
          }
          disconnect(-1);
        }
      }
      // Only UNINITED blocks a start. A channel that was shut down keeps status SHUTDOWN and can
      // connect again, getting a fresh executor below.
      if (this.status == STATUS_UNINITED)
      {
        AgooLog.d("Agoo.Channel.Chunked", "Channel[", Integer.valueOf(this.sessionId), "] need init");
        return result;
      }
      if (this.executorService == null)
        this.executorService = Executors.newSingleThreadExecutor();
      // Example: the first connect moves sessionId from 0 to 10 and a later one to 20; the new id
      // is returned.
      this.sessionId = (SESSION_STEP + this.sessionId);
      this.workerFuture = this.executorService.submit(getChannelWorker());
      result = this.sessionId;
      AgooLog.d("Agoo.Channel.Chunked", "Channel start OK");
    }
    catch (RuntimeException e)
    {
      AgooLog.d("Agoo.Channel.Chunked", "Channel connect runtime exception:", e);
    }
    catch (Throwable e)
    {
      AgooLog.d("Agoo.Channel.Chunked", "Channel connect exception:", e);
    }
    return result;
  }

  /**
   * Accepts the current session id or any value of 0 or less. With session 20, disconnect(10)
   * returns false, while disconnect(20) and disconnect(-1) go ahead. Returns false when there is
   * no worker, and never changes status.
   */
  public synchronized boolean disconnect(int inSessionId)
  {
    try
    {
      // A non-positive session id matches any session
      if ((inSessionId > 0) && (this.sessionId != inSessionId))
      {
        AgooLog.d("Agoo.Channel.Chunked", "Channel[", Integer.valueOf(this.sessionId), "] disconnect error: session not match:", Integer.valueOf(inSessionId));
        return false;
      }
      if (this.workerFuture == null)
      {
        AgooLog.d("Agoo.Channel.Chunked", "Channel[", Integer.valueOf(this.sessionId), "] worker is already shutdown");
    	return false;
      }
      // Only a live worker is cancelled, which also interrupts its thread; in every branch the
      // future is then dropped and true returned.
      if (this.workerFuture.isCancelled())
        AgooLog.d("Agoo.Channel.Chunked", "Channel[", Integer.valueOf(this.sessionId), "] worker is already cancelled");
      else if (this.workerFuture.isDone())
        AgooLog.d("Agoo.Channel.Chunked", "Channel[", Integer.valueOf(this.sessionId), "] worker is already done");
      else
        this.workerFuture.cancel(true);
      this.workerFuture = null;
      AgooLog.d("Agoo.Channel.Chunked", "Channel[", Integer.valueOf(this.sessionId), "] disconnect OK");
      return true;
    }
    catch (RuntimeException e)
    {
    }
    catch (Throwable e)
    {
    }
    return false;
  }

  /**
   * When the channel is already shut down, this call only writes a log line and returns false.
   */
  protected void finalize()
    throws Throwable
  {
    shutdown();
    super.finalize();
  }

  protected abstract Callable<Integer> getChannelWorker();

  /**
   * Opens a direct connection to the configured URL; it throws NullPointerException if config
   * never set a URL. ProxyHttpURLChunkedChannel overrides it.
   */
  protected HttpURLConnection openConnection()
    throws IOException
  {
    return (HttpURLConnection)this.url.openConnection();
  }

  /**
   * This and the two methods below only write a log line; nothing is sent.
   */
  public void ping(boolean enforce)
  {
    AgooLog.d("Agoo.Channel.Chunked", "Channel not supported client KeepAlive");
  }

  public void sendCommand(String cmd, byte[] command)
  {
    AgooLog.d("Agoo.Channel.Chunked", "Channel not supported client SendCommand");
  }

  public void sendData(String to, byte[] data)
  {
    AgooLog.d("Agoo.Channel.Chunked", "Channel not supported client SendData");
  }

  /**
   * Returns false when no executor exists, meaning connect never ran or shutdown already did.
   * Otherwise it cancels the worker through disconnect(-1), stops the executor with shutdownNow,
   * marks the channel SHUTDOWN and drops the executor, so a later connect builds a new one.
   */
  public synchronized boolean shutdown()
  {
    try
    {
      if (this.executorService == null)
      {
        AgooLog.d("Agoo.Channel.Chunked", "Channel is already shutdown");
        return false;
      }
      disconnect(-1);
      if (this.executorService != null)
      {
        this.executorService.shutdownNow();
        this.status = STATUS_SHUTDOWN;
        this.executorService = null;
      }
      AgooLog.d("Agoo.Channel.Chunked", "Channel shutdown OK");
      return true;
    }
    catch (RuntimeException e)
    {
    }
    catch (Throwable e)
    {
    }
    return false;
  }
}
