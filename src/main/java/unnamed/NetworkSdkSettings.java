/*
 * Holds the SDK's process-wide settings and runs its one-time start-up. init keeps the application
 * Context and starts the helpers in a fixed order: network status, DNS cache, default domains,
 * cookies, local storage, monitoring and degrade handling. AppState is then started on a separate
 * thread. The SSL factory and hostname verifier are package-visible statics read through plain
 * getters.
 */
package unnamed;

import android.content.Context;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import mtopsdk.common.util.TBSdkLog;

public class NetworkSdkSettings
{

    public static Context context = null;
    static SSLSocketFactory sslSocketFactory;
    static HostnameVerifier hostnameVerifier;
    private static String defaultHosts[] = {
        "gateway.example"
    };
    static Boolean initialized = Boolean.valueOf(false);


    public static void init(final Context context)
    {
        // A null context returns before the flag is set, so a later call with a real context still
        // initializes.
        if(context == null)
            return;
        try
        {
            synchronized(initialized)
            {
                if(!initialized.booleanValue())
                {
                    // The flag is set before the helpers run, so if one throws, init is not
                    // attempted again.
                    initialized = Boolean.valueOf(true);
                    NetworkSdkSettings.context = context;
                    NetworkStatusHelper.init(context);
                    DnsCacheManager.init(context);
                    DomainRegistry.register(defaultHosts);
                    CookieInitializer.initCookies(context);
                    LocalStorage.init(context);
                    NetworkMonitor.start(context);
                    DegradeManager.init();
                    (new Thread(new Runnable() {
                        // AppState runs on its own thread so init returns without waiting for it.
                        public void run()
                        {
                            AppState.init(context);
                        }
                    })).start();
                }
            }
        }
        catch(Throwable e)
        {
            // Any failure during start-up, including an Error, is logged and not passed to the
            // caller.
            TBSdkLog.e("ANet.NetworkSdkSetting", "[init]", e);
        }
    }

    public static SSLSocketFactory getSslSocketFactory()
    {
        return sslSocketFactory;
    }

    public static HostnameVerifier getHostnameVerifier()
    {
        return hostnameVerifier;
    }
}
