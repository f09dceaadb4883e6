// Stand-in for the security SDK's protocol manager, which runs the device check with the vendor's
// security server. That server can't be had: every check fails, so the app keeps retrying it on
// later network changes, and the outcome is only logged.
package com.taobao.security;

import android.content.ContextWrapper;
import android.util.Log;

import com.taobao.securityjni.connector.CheckResult;

public class ProtocolManager {

    /** The code of a check that reached no server. */
    private static final int ERROR_NO_SERVER = -1;

    public static CheckResult check(ContextWrapper context) {
        return new CheckResult(ERROR_NO_SERVER, null);
    }

    public static void report(CheckResult result, ContextWrapper context) {
        Log.i("ProtocolManager", "security check result " + (result == null ? "none" : String.valueOf(result.code)));
    }
}
