// Stand-in for the security guard SDK's entry point. The real components are native; these sign
// with an HMAC-SHA1 keyed with the app secret from the app's settings: a request signature over
// its parameters in name order, and a security body over the time, app key and device id.
package com.taobao.wireless.security.sdk;

import android.content.Context;
import android.provider.Settings;

import com.taobao.wireless.security.adapter.datastore.DefaultDataStoreAdapter;
import com.taobao.wireless.security.sdk.securesignature.ISecureSignatureComponent;
import com.taobao.wireless.security.sdk.securitybody.ISecurityBodyComponent;

import java.util.Map;
import java.util.TreeMap;

public class SecurityGuardManager {

    private static SecurityGuardManager instance;

    private final String deviceId;

    private final ISecureSignatureComponent signatureComponent = new ISecureSignatureComponent() {
        @Override
        public String signRequest(SecurityGuardParamContext context) {
            if (context == null || context.paramMap == null) {
                return null;
            }
            StringBuilder text = new StringBuilder().append(context.appKey).append('&').append(context.requestType);
            for (Map.Entry<String, String> param : new TreeMap<String, String>(context.paramMap).entrySet()) {
                text.append('&').append(param.getKey()).append('=').append(param.getValue());
            }
            return DefaultDataStoreAdapter.hmacSha1(text.toString());
        }
    };

    private final ISecurityBodyComponent bodyComponent = new ISecurityBodyComponent() {
        @Override
        public boolean initSecurityBody(String appKey) {
            return appKey != null;
        }

        @Override
        public String getSecurityBodyData(String timeStamp, String appKey) {
            return DefaultDataStoreAdapter.hmacSha1(timeStamp + "&" + appKey + "&" + deviceId);
        }
    };

    private SecurityGuardManager(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = androidId == null ? "" : androidId;
    }

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (instance == null) {
            instance = new SecurityGuardManager(context.getApplicationContext());
        }
        return instance;
    }

    public ISecureSignatureComponent getSecureSignatureComp() {
        return signatureComponent;
    }

    public ISecurityBodyComponent getSecurityBodyComp() {
        return bodyComponent;
    }
}
