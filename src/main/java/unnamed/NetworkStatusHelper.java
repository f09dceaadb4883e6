/*
 * Tracks the active network type and APN class in static fields, kept current by a connectivity
 * broadcast receiver that init registers once. Each update maps the active network to a
 * NetworkType, passes it to SpdyEngine.updateSessionKind and pushes it to NetworkMonitor
 * listeners. Proxy lookup uses the stored context below API 11 and JVM system properties from API
 * 11 on.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import mtopsdk.common.util.TBSdkLog;

import org.apache.http.HttpHost;

public class NetworkStatusHelper {

    /**
     * Set by init only after the first status update; getProxy returns null while it is null.
     */
    static Context           appContext    = null;

    /**
     * current network type
     */
    static NetworkType       networkType   = NetworkType.NONE;

    /**
     * apn type
     */
    private static String    apnType       = "other";

    /**
     * Set before registering, so a later init call does nothing even if registration failed.
     */
    private static boolean   receiverRegistered = false;

    /**
     * Registered without a handler, so onReceive runs on the main thread; it recomputes the whole
     * status from the active network instead of reading the intent's extras.
     */
    private static BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateNetworkStatus(context);
        }
    };


    /**
     * init NetworkStatusHelper to get network status(type,apn).
     * Suggest calling this method in Application.onCreate method.
     *
     * @param context
     */
    public static synchronized void init(Context context) {
        // A null context leaves the helper uninitialised, so a later call with a real context can
        // still register.
        if (!receiverRegistered && context != null) {
            receiverRegistered = true;
            //register the receiver
            registerReceiver(context);

            //update network status
            updateNetworkStatus(context);
            appContext = context;
        }
    }


    /**
     * get current network type
     *
     * @return
     */
    public static NetworkType getNetworkType() {
        return networkType;
    }


    /**
     * get current apn type (wap, net or other)
     *
     * @return
     */
    public static String getApnType() {
        return apnType;
    }


    /**
     * whether a proxy is configured
     * @return
     */
    public static boolean isProxyEnabled() {
        HttpHost proxy = getProxy();
        return null != proxy;
    }

    /**
     * Registers the connectivity receiver while holding the context's lock.
     * @param context
     */
    private static void registerReceiver(Context context) {
        if (context != null) {
            // Registration and the connectivity query in updateNetworkStatus lock the same context
            // object, so for one context they do not interleave.
            synchronized (context) {

                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

                try {
                    // On failure the exception is printed and the helper receives no broadcasts,
                    // while receiverRegistered stays true.
                    context.registerReceiver(networkReceiver, filter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * update current network status(type,apn)
     * @param context
     */
    public static void updateNetworkStatus(Context context) {
        if (context != null) {
            NetworkInfo info = null;
        synchronized (context) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                try {
                    info = connMgr.getActiveNetworkInfo();
                } catch (Throwable e) {
                    info = null;
                }
            }
        }
        if (info != null && info.isAvailable()) {
            //判断网络类型
            boolean isWifi = info.getType() == ConnectivityManager.TYPE_WIFI;
            // Mobile subtypes are classed into generations and 2G is split further:
            // NETWORK_TYPE_EDGE gives EDGE, and any 2G subtype other than CDMA and EDGE gives
            // GPRS; a class outside the listed cases gives NONE.
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subTyp = info.getSubtype();
                NetworkClass netType_config = NetworkStatus.getNetworkType(subTyp);
                switch (netType_config) {
                    case NET_NO:
                        networkType = NetworkType.NO;
                        break;
                    case NET_2G:
                        if (subTyp == TelephonyManager.NETWORK_TYPE_CDMA)
                            networkType = NetworkType.CDMA;
                        else if (subTyp == TelephonyManager.NETWORK_TYPE_EDGE)
                            networkType = NetworkType.EDGE;
                        else
                            networkType = NetworkType.GPRS;
                        break;
                    case NET_3G:
                        networkType = NetworkType.G3;
                        break;
                    case NET_4G:
                        networkType = NetworkType.G4;
                        break;
                    default:
                        networkType = NetworkType.NONE;
                        break;
                }

                // Matching is a substring search on the uppercased extra info with WAP names tried
                // first; empty extra info leaves apnType at its previous value.
                String extraInfo = info.getExtraInfo();
                if (!TextUtils.isEmpty(extraInfo)) {
                    extraInfo = extraInfo.toUpperCase();

                    if (extraInfo.indexOf("CMWAP") != -1 || extraInfo.indexOf("UNIWAP") != -1
                        || extraInfo.indexOf("3GWAP") != -1 || extraInfo.indexOf("CTWAP") != -1) {
                        apnType = "wap";
                    } else if (extraInfo.indexOf("CMNET") != -1 || extraInfo.indexOf("UNINET") != -1
                               || extraInfo.indexOf("3GNET") != -1 || extraInfo.indexOf("CTNET") != -1) {
                        apnType = "net";
                    } else {
                        apnType = "other";
                    }
                }
                //非移动网络
            } else if (isWifi) {
                // wifi状态
                networkType = NetworkType.WIFI;
            }
            // An available network that is neither mobile nor Wi-Fi keeps the previous networkType
            // but is still passed on to SpdyEngine and the listeners.
            SpdyEngine.updateSessionKind(networkType);
            NetworkMonitor.notifyStatus(networkType);
        } else {
            //无网络情况，通知状态改变
            networkType = NetworkType.NO;
            // NO marks an unavailable network, distinct from NONE, the initial value and the
            // result for an unrecognised mobile class; the SPDY session kind is not updated on
            // this path.
            TBSdkLog.i("ANet.NetworkStatusHelper","NO NETWORK");

            NetworkMonitor.notifyStatus(networkType);
        }
    }
}

    /**
     * get proxy host
     *
     * @return HttpHost
     */
    public static HttpHost getProxy() {

        HttpHost proxy = null;


        if (appContext == null) {
            return null;
        }
        // API 11以下读取手机配置信息获取默认代理，以上则读取系统属性
        if (Build.VERSION.SDK_INT < 11) {
            // Below API 11 only a mobile network uses the system default proxy host and port;
            // Wi-Fi or a failed lookup yields no proxy.
            NetworkInfo info = null;
            try {
                ConnectivityManager cm = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE));
                info = cm.getActiveNetworkInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (info != null && info.isAvailable()) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    String proxyHost = android.net.Proxy.getDefaultHost();
                    int port = android.net.Proxy.getDefaultPort();
                    if (proxyHost != null) {
                        proxy = new HttpHost(proxyHost, port);
                    }
                }
            }
        } else {
            // For a set host with https.proxyPort "8080" the result is that host on port 8080; an
            // unset or empty host means no proxy.
            String httpsproxyhost = System.getProperty("https.proxyHost");
            String proxyport = System.getProperty("https.proxyPort");
            if (!TextUtils.isEmpty(httpsproxyhost)) {

                // If https.proxyPort is absent or not numeric while the host is set, no proxy is
                // returned.
                try {
                    int port = Integer.parseInt(proxyport);
                    proxy = new HttpHost(httpsproxyhost, port);
                } catch (NumberFormatException e) {
                    proxy = null;
                }
            }
        }
        return proxy;
    }


    /**
     * NONE is the initial and unrecognised state, NO means no usable network, and CDMA, GPRS and
     * EDGE are the types SpeedModel treats as slow.
     */
    public enum NetworkType {
        NONE, NO, GPRS, CDMA, EDGE, G3, G4, WIFI
    }

}
