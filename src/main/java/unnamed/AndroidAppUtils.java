/*
 * Answers two process-wide questions: whether the caller runs on the main thread, and whether this
 * package declares a shared user ID, the latter looked up once and cached.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;

public class AndroidAppUtils
{
  /**
   * Captured once when the class loads, so isMainThread is only a reference comparison.
   */
  private static final Thread mainThread;
  private static Boolean sharedUserIdCache;
  
  static
  {
    mainThread = Looper.getMainLooper().getThread();
  }
  
  public static boolean isMainThread()
  {
    return Thread.currentThread() == mainThread;
  }

  public static boolean hasSharedUserId(Context context)
  {
    if (sharedUserIdCache == null)
    {
      try
      {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        sharedUserIdCache = Boolean.valueOf(!TextUtils.isEmpty(packageInfo.sharedUserId));
      }
      catch (PackageManager.NameNotFoundException e)
      {
        // A failed package lookup is cached as false, so later calls never retry it.
        sharedUserIdCache = Boolean.valueOf(false);
      }
    }
    return sharedUserIdCache.booleanValue();
  }
}
