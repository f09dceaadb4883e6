/*
 * A static facade for event tracking that sends each call to an engine's ExecProxy while holding
 * one shared lock. setEnvironment must come first: it creates a prepared engine and marks the
 * environment as set. init then starts that engine on a new thread and promotes it to
 * activeEngine, or, if an engine is already active, reruns its handler's onInit. The nested
 * classes group tracking calls by area, and each skips its work when currentProxy returns null.
 * uninit stops and releases the engines and blocks init until setEnvironment runs again.
 */
package com.taobao.statistic;

import android.content.Context;
import android.util.Log;

import com.taobao.statistic.core.EngineRuntime;
import com.taobao.statistic.core.ExecHandler;
import com.taobao.statistic.core.ExecProxy;

import java.util.Properties;

import org.garnevio.android.utils.StringUtils;

import unnamed.TBSEngine;

public class TBS
{
  /**
   * Engine created by setEnvironment but not yet started. init moves it into activeEngine once
   * start returns true.
   */
  private static TBSEngine engine = null;

  /**
   * Started engine. currentProxy prefers it over the prepared engine.
   */
  private static TBSEngine activeEngine = null;

  /**
   * Tag passed to TBSEngine.release in uninit. setEnvironment creates the engine and sets this
   * with the same empty tag.
   */
  private static String engineTag = "";

  /**
   * proxyLock guards tracking calls, setEnvironment, init and uninit.
   */
  private static Object proxyLock = new Object();

  private static Object initLock = new Object();

  /**
   * Set by uninit. While it is true, init logs an error and does nothing. setEnvironment clears
   * it.
   */
  private static boolean uninitialized = false;

  /**
   * Used only for the warning in init. init goes on even when this is false.
   */
  private static boolean environmentSet = false;

  public TBS()
  {
  }

  /**
   * The work runs on a new thread, so the caller does not wait for the engine to start. Tracking
   * calls made before the promotion still reach the prepared engine through currentProxy's
   * fallback.
   */
  public static void init()
  {
    Thread usertrackInitThread = new Thread(new Runnable()
    {
      public void run()
      {
        synchronized (proxyLock)
        {
          // A missing setEnvironment only logs here. With no engine, the branch below leaves
          // activeEngine null.
          if (!environmentSet)
            Log.e("Call Method Error", "TBSEngine:(Init)Please call setEnvironment method first.");
          if (uninitialized)
          {
            Log.e("Call Method Error", "TBSEngine:The init method should not appear in the uninit after.");
          }
          else if (activeEngine == null)
          {
            // promote the prepared engine once it has started
            if ((engine != null) && (engine.start()))
            {
              activeEngine = engine;
              engine = null;
            }
            uninitialized = false;
          }
          else
          {
            // A second init on an active engine reruns the handler's onInit. Each link in the
            // chain may be null, so each one is checked.
            EngineRuntime runtime = activeEngine.getRuntime();
            if (runtime != null)
            {
              ExecProxy execProxy = runtime.getExecProxy();
              if (execProxy != null)
              {
                ExecHandler exec = execProxy.getHandler();
                if (exec != null)
                  exec.onInit();
              }
            }
          }
        }
      }
    });
    usertrackInitThread.start();
  }

  @Deprecated
  public static void updateUserNick(String userNick)
  {
    synchronized (proxyLock)
    {
      ExecProxy execProxy = currentProxy();
      if (execProxy != null)
        execProxy.updateUserNick(userNick, "BniUaBZgOpIkLWIAoept");
    }
  }

  public static void setProperties(Properties properties)
  {
    synchronized (proxyLock)
    {
      // A null Properties is ignored before the proxy is looked up.
      if (properties != null)
      {
        ExecProxy execProxy = currentProxy();
        if (execProxy != null)
          execProxy.setProperties(properties);
      }
    }
  }

  /**
   * The channel is passed on without any emptiness check.
   */
  public static void setChannel(String channel)
  {
    synchronized (proxyLock)
    {
      ExecProxy execProxy = currentProxy();
      if (execProxy != null)
        execProxy.getHandler().setChannel(channel);
    }
  }

  /**
   * Both values are passed on unchecked, whereas TBSAE.setAppKey ignores empty ones.
   */
  public static void setAppKey(String appKey, String appSecret)
  {
    synchronized (proxyLock)
    {
      ExecProxy execProxy = currentProxy();
      if (execProxy != null)
        execProxy.getHandler().setAppKey(appKey, appSecret);
    }
  }

  /**
   * Tracking calls outside the page flow. Each method that takes required arguments returns before
   * taking proxyLock when one is null or empty.
   */
  public static class Adv
  {
    /**
     * Returns null when no engine exists, so callers must handle null.
     */
    public static String getSdkId()
    {
      synchronized (TBS.proxyLock)
      {
        ExecProxy execProxy = TBS.currentProxy();
        String sdkId;
        if (execProxy != null)
          sdkId = execProxy.getHandler().getSdkId();
        else
          sdkId = null;
        return sdkId;
      }
    }

    @Deprecated
    public static void trackPage(String pageKey, String... kvs)
    {
      if (!StringUtils.isEmpty(pageKey))
        synchronized (TBS.proxyLock)
        {
          ExecProxy execProxy = TBS.currentProxy();
          if (execProxy != null)
            execProxy.trackPage(pageKey, kvs);
        }
    }

    public static void trackPageView(String pageKey, String... kvs)
    {
      if (!StringUtils.isEmpty(pageKey))
        synchronized (TBS.proxyLock)
        {
          ExecProxy execProxy = TBS.currentProxy();
          if (execProxy != null)
            execProxy.trackPageView(pageKey, kvs);
        }
    }

    @Deprecated
    public static void trackControlOnPage(String pageName, CT ct, String controlName, String... kvs)
    {
      // ct is sent to the proxy as its string form.
      if ((!StringUtils.isEmpty(pageName)) && (ct != null) && (!StringUtils.isEmpty(controlName)))
        synchronized (TBS.proxyLock)
        {
          ExecProxy execProxy = TBS.currentProxy();
          if (execProxy != null)
            execProxy.trackControlOnPage(pageName, ct.toString(), controlName, false, kvs);
        }
    }

    public static void trackControl(CT ct, String controlName, String... kvs)
    {
      if ((ct != null) && (!StringUtils.isEmpty(controlName)))
        synchronized (TBS.proxyLock)
        {
          ExecProxy execProxy = TBS.currentProxy();
          if (execProxy != null)
            execProxy.trackControl(ct.toString(), controlName, false, kvs);
        }
    }

    @Deprecated
    public static void trackSelection(String pageName, CT ct, String controlName, int selectedIndex, String... kvs)
    {
      // A negative selectedIndex drops the call; 0 and above pass through.
      if ((!StringUtils.isEmpty(pageName)) && (ct != null) && (!StringUtils.isEmpty(controlName)) && (selectedIndex >= 0))
        synchronized (TBS.proxyLock)
        {
          ExecProxy execProxy = TBS.currentProxy();
          if (execProxy != null)
            execProxy.trackSelection(pageName, ct.toString(), controlName, selectedIndex, false, kvs);
        }
    }

    public static void reportException(Throwable ex)
    {
      if (ex != null)
        synchronized (TBS.proxyLock)
        {
          ExecProxy execProxy = TBS.currentProxy();
          if (execProxy != null)
            execProxy.reportException(ex);
        }
    }
  }

  public static class CrashHandler
  {
    public static abstract interface OnDaemonThreadCrashCaughtListener
    {
      public abstract void onDaemonThreadCrash(Thread thread);
    }

    public static abstract interface OnCrashCaughtListener {
      public abstract Arg onCrashCaught(Thread thread, Throwable ex, Arg crashContext);
    }
  }

    public static abstract interface OnInitFinishListener {
       public abstract void onInitFinish(int paramInt);
   }

  /**
   * Prefers the started engine and falls back to the prepared one, so calls made between
   * setEnvironment and the promotion in init still reach a proxy. Returns null before
   * setEnvironment, after uninit, or when the engine has no runtime. Callers hold proxyLock, so
   * neither field can change between the checks.
   */
  private static ExecProxy currentProxy() {
    if ((activeEngine != null) && (activeEngine.getRuntime() != null))
      return activeEngine.getRuntime().getExecProxy();
    if ((engine != null) && (engine.getRuntime() != null))
      return engine.getRuntime().getExecProxy();
    return null;
  }

  /**
   * Stops the active engine only if it has started, releases the engine registered under
   * engineTag, and destroys the runtime of a prepared engine that was never promoted. After this,
   * init refuses to run until setEnvironment clears uninitialized.
   */
  public static void uninit() {
    synchronized (proxyLock) {
      if ((activeEngine != null) && (activeEngine.getRuntime() != null) && (activeEngine.isStarted()))
        activeEngine.stop();
      TBS.activeEngine = null;
      TBSEngine.release(engineTag);
      if ((engine != null) && (engine.getRuntime() != null)) {
        engine.getRuntime().destroy();
        TBS.engine = null;
      }
      TBS.engine = null;
      uninitialized = true;
      environmentSet = false;
    }
  }

  /**
   * Creates an engine only when none exists. A second call returns early and keeps the first
   * Context, but it still clears uninitialized. If TBSEngine.create returns null, environmentSet
   * stays false and init logs the missing setup.
   */
  public static void setEnvironment(Context context) {
    synchronized (proxyLock) {
      uninitialized = false;
      if ((engine != null) || (activeEngine != null))
        return;
      activeEngine = null;
      engine = TBSEngine.create("");
      if (engine != null) {
        engine.setEnvironment(context);
        engineTag = "";
        environmentSet = true;
      }
    }
  }

  /**
   * Generic event calls that pass their arguments through without emptiness checks. The Arg and
   * Page_Extend variants fill unused slots with null.
   */
  public static class Ext
  {
    @Deprecated
    public static void trackEventFull(final String pPageKey, final int pEventCode, final Object pArg1, final Object pArg2, final Object pArg3, final String...pArgs)
    {
      synchronized(proxyLock)
      {
        final ExecProxy lExec = currentProxy();
        if(lExec != null)
        {
          lExec.trackEvent(pPageKey, pEventCode, pArg1, pArg2, pArg3, pArgs);
        }
      }
    }

    @Deprecated
    public static void trackEventArg1(final String pPageKey, final int pEventCode, final Object pArg)
    {
      // The cast makes the varargs array itself null, rather than a one-element array that holds
      // null.
      trackEventFull(pPageKey, pEventCode, pArg, null, null, (String[])null);
    }

    @Deprecated
    public static void trackEventArg2(final String pPageKey, final int pEventCode, final Object pArg1, final Object pArg2)
    {
      trackEventFull(pPageKey, pEventCode, pArg1, pArg2, null, (String[])null);
    }

    @Deprecated
    public static void trackEventArg3(final String pPageKey, final int pEventCode, final Object pArg1, final Object pArg2, final Object pArg3)
    {
      trackEventFull(pPageKey, pEventCode, pArg1, pArg2, pArg3, (String[])null);
    }

    public static void trackPageExtend(final int pEventCode, final Object pArg)
    {
      // "Page_Extend" is the fixed page key for these extension events.
      trackEventFull("Page_Extend", pEventCode, pArg, null, null, (String[])null);
    }

    public static void trackPageExtendPair(final int pEventCode, final Object pArg1, final Object pArg2)
    {
      trackEventFull("Page_Extend", pEventCode, pArg1, pArg2, null, (String[])null);
    }

    public static void trackEventProperties(final String pEventCode, final Properties pArgs)
    {
      synchronized(proxyLock)
      {
        ExecProxy lExec = currentProxy();
        if(lExec != null)
        {
          lExec.trackEventProperties(pEventCode, pArgs);
        }
      }
    }

    public static void beginEvent(final String pEventCode, final Properties pArgs)
    {
      synchronized(proxyLock)
      {
        final ExecProxy lExec = currentProxy();
        if(lExec != null)
        {
        lExec.beginEvent(pEventCode, pArgs);
        }
      }
    }

    /**
     * Nothing here checks that a matching beginEvent came before this call.
     */
    public static void endEvent(final String pEventCode, final Properties pArgs)
    {
      synchronized(proxyLock)
      {
        final ExecProxy lExec = currentProxy();
        if(lExec != null)
        {
          lExec.endEvent(pEventCode, pArgs);
        }
      }
    }
  }

  public static class Page {
    public static void trackControlExpose(final CT pEventCode, final String pControlName) {
      // Returns before taking the lock when ct is null or the control name is empty.
      if((pEventCode == null) || StringUtils.isEmpty(pControlName)) {
        return;
      }
      synchronized(proxyLock) {
        final ExecProxy lExec = currentProxy();
        if(lExec != null) {
          lExec.trackControlExpose(pEventCode.toString(), pControlName, false);
        }
      }
    }

    @Deprecated
    public static void enterPageByName(final String pPageName)
    {
      if(StringUtils.isEmpty(pPageName))
      {
        return;
      }
      synchronized(proxyLock)
      {
        final ExecProxy lExec = currentProxy();
        if(lExec != null)
        {
          // The page name is passed as both arguments.
          lExec.enterPageByName(pPageName, pPageName);
        }
      }
    }

    @Deprecated
    public static void enterPage(final String pEventCode) {
      if(StringUtils.isEmpty(pEventCode))
      {
        return;
      }
      synchronized(proxyLock)
      {
        final ExecProxy lExec = currentProxy();
        if(lExec != null)
        {
          lExec.enterPage(pEventCode);
        }
      }
    }

    public static void leavePage(final String pEventCode) {
      if(StringUtils.isEmpty(pEventCode))
      {
        return;
      }
      synchronized(proxyLock)
      {
        final ExecProxy lExec = currentProxy();
        if(lExec != null)
        {
          lExec.leavePage(pEventCode);
        }
      }
    }

    @Deprecated
    public static void resetPage(final String pEventCode)
    {
      if(StringUtils.isEmpty(pEventCode))
      {
        return;
      }
      synchronized(proxyLock)
      {
        final ExecProxy lExec = currentProxy();
        if(lExec != null)
        {
          lExec.resetPage(pEventCode);
        }
      }
    }

    public static void trackPageProperties(final String pPageKey, final Properties pArgs) {
      // Needs a non-empty key and at least one property; an empty Properties is ignored. The call
      // goes through the handler, which is null-checked.
      if(StringUtils.isEmpty(pPageKey) || (pArgs == null) || (pArgs.size() <= 0)) {
        return;
      }
      synchronized(proxyLock) {
        final ExecProxy lExec = currentProxy();
        if(lExec != null) {
          final ExecHandler lH = lExec.getHandler();
          if(lH != null) {
            lH.trackPageProperties(pPageKey, pArgs);
          }
        }
      }
    }

    public static void flushPages() {
      synchronized(proxyLock) {
        final ExecProxy lExec = currentProxy();
        if(lExec != null) {
          lExec.flushPages();
        }
      }
    }

    public static void goBack() {
      synchronized(proxyLock) {
        final ExecProxy lExec = currentProxy();
        if(lExec != null) {
          lExec.goBack();
        }
      }
    }
  }

  public static class Network
  {
    public static void trackWebPage(String url)
    {
      if (StringUtils.isEmpty(url))
        return;
      synchronized (proxyLock)
      {
        ExecProxy execProxy = currentProxy();
        if (execProxy != null)
          execProxy.trackWebPage(url);
      }
    }

    public static void trackSearch(String category, String keyword)
    {
      // Only the keyword is required. category may be null or empty and is passed on as is.
      if (StringUtils.isEmpty(keyword))
        return;
      synchronized (proxyLock)
      {
        ExecProxy execProxy = currentProxy();
        if (execProxy != null)
          execProxy.trackSearch(category, keyword);
      }
    }
  }
}
