// Stand-in for the security SDK's (securityjni) native library check. The vendor's native security
// library can't be had, so the check always finds it missing.
package com.taobao.securityjni;

import android.util.Log;

public class SecurityLibrary {

    public static boolean checkLoaded() {
        Log.w("securityjni", "native security library not present");
        return false;
    }
}
