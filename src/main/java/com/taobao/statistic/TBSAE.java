/*
 * Gives each instance its own tracking engine, keyed by a resource identifier, in place of the
 * shared static one used by TBS. The constructor creates the engine, marks its config as
 * standalone and registers the instance for lifecycle callbacks; with a null Context it only logs.
 * init starts the engine on a new thread, or reruns the handler's onInit if the engine has already
 * started. uninit stops and releases the engine, after which init logs and returns. The nested Adv
 * and Ext reach the engine through the outer instance's currentProxy.
 */
package com.taobao.statistic;

import android.content.Context;
import android.util.Log;

import com.taobao.statistic.core.ExecHandler;

import org.garnevio.android.utils.StringUtils;

import unnamed.TBSEngine;

public class TBSAE
  implements Lifecycle
{
  /**
   * Static, so init and uninit on different instances wait for each other. Tracking calls do not
   * take this lock.
   */
  private static Object classLock = new Object();

  private String resourceId = "";

  private TBSEngine engine = null;

  public Adv adv = new Adv();

  public Ext ext = new Ext();

  public Page page = new Page();

  public CrashHandler crashHandler = new CrashHandler();

  public Network network = new Network();

  private boolean uninitialized = false;

  /**
   * engine stays null when the Context is null or create returns null, and then every later call
   * does nothing.
   */
  public TBSAE(Context context, String resourceIdentifier) {
    this.engine = null;
    this.uninitialized = false;
    if (context != null) {
      this.engine = TBSEngine.create(resourceIdentifier);
      if (this.engine != null)
      {
        this.engine.setEnvironment(context);
		this.engine.getRuntime().getConfig().setStandalone(true);
        this.engine.getRuntime().getLifecycleRegistry().register(this);
        this.resourceId = resourceIdentifier;
      }
    }
    else if (StringUtils.isEmpty(resourceIdentifier)) {
      Log.e("TBSAE", "TBSEngine:Context is invalid.");
    }
    else {
      Log.e("TBSAE", "TBSEngine(" + resourceIdentifier + "):Context is invalid.");
    }
  }
  /**
   * Reads engine once into a local, so the null check and the runtime lookup see the same object
   * even if uninit clears the field meanwhile.
   */
  private com.taobao.statistic.core.ExecProxy currentProxy() {
    TBSEngine tEngine = this.engine;
    if (tEngine == null) {
      return null;
    }
    if (tEngine.getRuntime() != null) {
      return tEngine.getRuntime().getExecProxy();
    }
    return null;
  }

  public void setAppKey(String appKey, String appSecret)
  {
    // Both values must be non-empty, or the call is ignored.
    if ((StringUtils.isEmpty(appKey)) || (StringUtils.isEmpty(appSecret)))
      return;
    com.taobao.statistic.core.ExecProxy execProxy = currentProxy();
    if (execProxy != null)
      execProxy.getHandler().setAppKey(appKey, appSecret);
  }

  public void flushEvents()
  {
    com.taobao.statistic.core.ExecProxy execProxy = currentProxy();
    if (execProxy != null)
      execProxy.getHandler().flushEvents();
  }

  /**
   * Once this has run the instance cannot restart: engine is null, and init refuses because
   * uninitialized is true.
   */
  @Override
  public void uninit()
  {
    synchronized (classLock) {
      if ((this.engine != null) && (this.engine.getRuntime() != null) && (this.engine.isStarted()))
        this.engine.stop();
      this.engine = null;
      this.uninitialized = true;
      TBSEngine.release(this.resourceId);
    }
  }

  public void init()
  {
    new Thread(new Runnable()
    {
      public void run() {
        synchronized (TBSAE.classLock) {
          if (TBSAE.this.uninitialized) {
            Log.e("Call Method Error", "TBSEngine:The init method does not appear in the uninit after.");
            return;
          }
          // Does nothing when the engine or its runtime is missing. Otherwise the first call
          // starts the engine and later calls rerun onInit.
          if ((TBSAE.this.engine != null) && (TBSAE.this.engine.getRuntime() != null))
            if (!TBSAE.this.engine.isStarted()) {
              TBSAE.this.engine.start();
              TBSAE.this.uninitialized = false;
            }
            else {
              com.taobao.statistic.core.ExecProxy exec = TBSAE.this.engine.getRuntime().getExecProxy();
              if (exec != null) {
                ExecHandler hand = exec.getHandler();
                if (hand != null)
                  hand.onInit();
              }
            }
        }
      }
    }).start();
  }

  public void setChannel(String channel)
  {
    if (StringUtils.isEmpty(channel))
      return;
    com.taobao.statistic.core.ExecProxy execProxy = currentProxy();
    if (execProxy != null)
      execProxy.getHandler().setChannel(channel);
  }

  public class Adv
  {
    public Adv()
    {
    }

    public void reportException(Throwable ex)
    {
      if (ex == null)
        return;
      com.taobao.statistic.core.ExecProxy execProxy = TBSAE.this.currentProxy();
      if (execProxy != null)
        execProxy.reportException(ex);
    }
  }

  public class CrashHandler
  {
    public CrashHandler()
    {
    }
  }

  public class Ext
  {
    public Ext()
    {
    }

    @Deprecated
    public void trackEventFull(String pageKey, int eventCode, Object arg1, Object arg2, Object arg3, String... kvs)
    {
      com.taobao.statistic.core.ExecProxy execProxy = TBSAE.this.currentProxy();
      if (execProxy != null)
        execProxy.trackEvent(pageKey, eventCode, arg1, arg2, arg3, kvs);
    }

    public void trackPageExtend(int eventCode, Object arg)
    {
      trackEventFull("Page_Extend", eventCode, arg, null, null, (String[])null);
    }

    public void trackPageExtendPair(int eventCode, Object arg1, Object arg2)
    {
      // Goes through trackPageExtendKvs with a null third argument and null kvs.
      trackPageExtendKvs(eventCode, arg1, arg2, null, (String[])null);
    }

    public void trackPageExtendTriple(int eventCode, Object arg1, Object arg2, Object arg3)
    {
      trackPageExtendKvs(eventCode, arg1, arg2, arg3, (String[])null);
    }

    public void trackPageExtendKvs(int eventCode, Object arg1, Object arg2, Object arg3, String... kvs)
    {
      trackEventFull("Page_Extend", eventCode, arg1, arg2, arg3, kvs);
    }
  }

  public class Network
  {
    public Network()
    {
    }
  }

  public class Page
  {
    public Page()
    {
    }
  }
}
