// Stand-in for the security SDK's (securityjni) request signer. The signature is an HMAC-SHA1,
// keyed with the app secret from the app's settings, of the request's values in the order
// API, V, IMEI, IMSI, DATA, TIME, ECODE.
package com.taobao.securityjni;

import android.content.ContextWrapper;

import com.taobao.wireless.security.adapter.datastore.DefaultDataStoreAdapter;
import com.taobao.securityjni.tools.DataContext;

import java.util.HashMap;

public class SecretUtil {

    private static final String[] SIGNED_KEYS = {"API", "V", "IMEI", "IMSI", "DATA", "TIME", "ECODE"};

    public SecretUtil(ContextWrapper context) {
    }

    /**
     * Null when there is nothing to sign.
     */
    public String getSign(HashMap<String, String> params, DataContext context) {
        if (params == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (String key : SIGNED_KEYS) {
            if (text.length() > 0) {
                text.append('&');
            }
            String value = params.get(key);
            text.append(value == null ? "" : value);
        }
        return DefaultDataStoreAdapter.hmacSha1(text.toString());
    }
}
