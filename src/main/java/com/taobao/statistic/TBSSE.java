/*
 * Implements Lifecycle.uninit for a per-instance engine. Under a lock shared by all instances, it
 * stops the engine if it has started, drops it, marks the instance uninitialized and releases the
 * engine by its tag. The nested classes have no members.
 */
package com.taobao.statistic;

import unnamed.TBSEngine;

public class TBSSE implements Lifecycle {
  private static Object lock = new Object();
  private TBSEngine engine;
  private String engineTag;
  private boolean uninitialized;

  @Override
  public void uninit() {
    synchronized (lock) {
      if ((this.engine != null) && (this.engine.getRuntime() != null) && (this.engine.isStarted()))
        this.engine.stop();
      this.engine = null;
      this.uninitialized = true;
      TBSEngine.release(this.engineTag);
    }
  }

  public class Network
  {
    public Network()
    {
    }
  }

  public class Ext
  {
    public Ext()
    {
    }
  }

  public class Adv
  {
    public Adv()
    {
    }
  }

  public class CrashHandler
  {
    public CrashHandler()
    {
    }
  }
}
