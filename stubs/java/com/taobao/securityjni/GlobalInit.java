// Stand-in for the security SDK's (securityjni) global set-up. The real one loads the vendor's
// native security library; there is none here, so only the app key is kept.
package com.taobao.securityjni;

import android.content.ContextWrapper;
import android.util.Log;

public class GlobalInit {

    private static String globalAppKey;

    public static void SetGlobalAppKey(String appKey) {
        globalAppKey = appKey;
    }

    public static String GetGlobalAppKey() {
        return globalAppKey;
    }

    public static void GlobalSecurityInitAsyncSo(ContextWrapper context) {
        Log.i("securityjni", "no native security library to load");
    }
}
