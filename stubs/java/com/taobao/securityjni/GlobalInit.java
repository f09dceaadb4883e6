// Stand-in for the security SDK's (securityjni) global set-up. The real one loads the vendor's
// native security library and hands it the app key; there is none here, so nothing takes the key.
package com.taobao.securityjni;

import android.content.ContextWrapper;
import android.util.Log;

public class GlobalInit {

    public static void SetGlobalAppKey(String appKey) {
    }

    public static void GlobalSecurityInitAsyncSo(ContextWrapper context) {
        Log.i("securityjni", "no native security library to load");
    }
}
