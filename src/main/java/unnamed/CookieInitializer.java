/*
 * Turns on cookie acceptance and removes expired cookies on a new background thread, so the caller
 * does not wait; a null context starts no thread.
 */
package unnamed;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieInitializer {

  /**
   * 初始化cookie处理
   */
  public static void initCookies(final Context ctx){
    if(ctx != null){
      new Thread(new Runnable() {
        
        @Override
        public void run() {
          // Any Throwable here is swallowed, leaving no log.
          try {
            CookieSyncManager.createInstance(ctx);
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().removeExpiredCookie();
          } catch (Throwable e) {
          }
          return;
          
        }
      }, "COOKIEMGR_INIT_THREAD").start();
    }
  }
}
