/*
 * Reports the tracking library's build identity as a fixed string through IBuild.getVersion.
 */
package com.taobao.statistic;

public class Build
  implements IBuild
{
  @Override
  public String getVersion()
  {
    return "Usertrack_Android_Version(1.3.9)_Build(417bb7d8513e8371e501cf6542ad34145c012eb4)_Release";
  }
}
