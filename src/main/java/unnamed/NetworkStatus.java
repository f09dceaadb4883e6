/*
 * Sorts Android mobile network type codes, as reported by TelephonyManager, into 2G/3G/4G groups
 * and human-readable names. It also keeps one lazily created, process-wide instance that caches
 * the TelephonyManager system service. The first getInstance call must pass a non-null Context for
 * the instance and the service to be created. Later calls return that same object whatever Context
 * they pass. Both mapping methods are plain switches on the int they receive and read no state.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import mtopsdk.common.util.TBSdkLog;

/**
 * Description: 获取当前的网络类型、状态
 * <br>
 */
public class NetworkStatus {

    private static final String TAG = "mtopsdk.NetworkStatus";

    /**
     * Created on the first getInstance call with a non-null Context and never reset afterwards.
     */
    private static NetworkStatus instance = null;

    /**
     * This is static, so it is shared by every instance and outlives any one of them. Only the
     * Context given to the first construction is used to look it up.
     */
    private static TelephonyManager telephonyManager = null;

    private NetworkStatus(Context context) {
        // The null check keeps a service that was already fetched rather than asking the new
        // Context again.
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    /**
     * Synchronized on the class, so two threads calling at once cannot both see a null instance
     * and build two objects. A null Context is logged and yields null even when an instance
     * already exists, so callers must check the result.
     */
    public synchronized static NetworkStatus getInstance(Context context) {
        if (context == null) {
            TBSdkLog.e(TAG, "parameter context for getInstance(Context context) is null.");
            return null;
        }

        if (instance == null) {
            instance = new NetworkStatus(context);
        }
        return instance;
    }

    /**
     * Static and independent of any instance. For example, NETWORK_TYPE_HSPAP falls into the 3G
     * group and returns NET_3G, while NETWORK_TYPE_EDGE returns NET_2G.
     */
    public static NetworkClass getNetworkType(int type) {
        NetworkClass result;
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:// CDMA - 1xRTT/2.5G
            case TelephonyManager.NETWORK_TYPE_CDMA: // CDMA
            case TelephonyManager.NETWORK_TYPE_IDEN: // iDEN
            case TelephonyManager.NETWORK_TYPE_EDGE: // EDGE/2.75G
            case TelephonyManager.NETWORK_TYPE_GPRS: // GPRS/2.5G
                result = NetworkClass.NET_2G;
                break;

            // 3G
            case TelephonyManager.NETWORK_TYPE_HSPA: // HSPA
            case TelephonyManager.NETWORK_TYPE_HSPAP: // HSPA+
            case TelephonyManager.NETWORK_TYPE_HSUPA: // HSUPA
            case TelephonyManager.NETWORK_TYPE_UMTS: // UMTS
            case TelephonyManager.NETWORK_TYPE_EVDO_0: // CDMA - EvDo rev. 0 /3G
            case TelephonyManager.NETWORK_TYPE_EVDO_A: // CDMA - EvDo rev. A /3G
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // CDMA - EvDo rev. B /3G
            case TelephonyManager.NETWORK_TYPE_EHRPD: // CDMA - eHRPD
            case TelephonyManager.NETWORK_TYPE_HSDPA: // HSDPA
                result = NetworkClass.NET_3G;
                break;

            // LTE is the only code mapped to NET_4G here.
            case TelephonyManager.NETWORK_TYPE_LTE: // LTE
                result = NetworkClass.NET_4G;
                break;

            // Unknown
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            // Any code not listed above, not only NETWORK_TYPE_UNKNOWN, is reported as
            // NET_UNKONWN.
            default:
                result = NetworkClass.NET_UNKONWN;
                break;
        }
        return result;
    }

    /**
     * An instance method, though it uses no fields. Each listed code gets its own label, so
     * NETWORK_TYPE_EVDO_A gives "CDMA - EvDo rev. A"; any other value gives "UNKNOWN".
     */
    public String getNetworkTypeName(int type) {
        String result;
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                result = "GPRS";
                break;

            case TelephonyManager.NETWORK_TYPE_EDGE:
                result = "EDGE";
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
                result = "UMTS";
                break;

            case TelephonyManager.NETWORK_TYPE_CDMA:
                result = "CDMA";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                result = "CDMA - EvDo rev. 0";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                result = "CDMA - EvDo rev. A";
                break;

            case TelephonyManager.NETWORK_TYPE_1xRTT:
                result = "CDMA - 1xRTT";
                break;

            case TelephonyManager.NETWORK_TYPE_HSDPA:
                result = "HSDPA";
                break;

            case TelephonyManager.NETWORK_TYPE_HSUPA:
                result = "HSUPA";
                break;

            case TelephonyManager.NETWORK_TYPE_HSPA:
                result = "HSPA";
                break;

            // LTE
            case TelephonyManager.NETWORK_TYPE_LTE:
                result = "LTE";
                break;

            // TelephonyManager.NETWORK_TYPE_IDEN adapter
            case TelephonyManager.NETWORK_TYPE_IDEN:
                result = "iDEN";
                break;

            // TelephonyManager.NETWORK_TYPE_EVDO_B adapter
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                result = "CDMA - EvDo rev. B";
                break;

            // TelephonyManager.NETWORK_TYPE_EHRPD adapter
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                result = "CDMA - eHRPD";
                break;

            // TelephonyManager.NETWORK_TYPE_HSPAP adapter
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                result = "HSPA+";
                break;

            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                result = "UNKNOWN";
                break;
        }

        return result;
    }
}
