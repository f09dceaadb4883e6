/*
 * Lazily builds one shared SSL callback from the first non-null context and hands it out through a
 * singleton, so contexts passed later are ignored once it exists.
 */
package mtopsdk.mtop.network.ssl;

import android.content.Context;

import unnamed.SslCallback;
import unnamed.SslCallbackImpl;

public class SslConfig {

    private static SslCallback sslCallback = null;

    private SslConfig() {
    }

    public static synchronized SslConfig instance() {
        return SingletonHelper.sslConfig;
    }

    static class SingletonHelper {
        private static SslConfig sslConfig = new SslConfig();

        private SingletonHelper() {
        }
    }

    /**
     * @param context 上下文环境
     */
    public SslCallback getSslCallback(Context context) {
        if (context == null) {
            return null;
        }
        // Locking the singleton instance makes the null check and the creation atomic, so
        // concurrent first calls build only one callback.
        synchronized (SingletonHelper.sslConfig) {
            if (sslCallback == null) {
                sslCallback = new SslCallbackImpl(context);
            }
        }
        return sslCallback;
    }

}
