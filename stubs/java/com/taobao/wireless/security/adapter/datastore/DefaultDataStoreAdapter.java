// Stand-in for the security guard SDK's default data store. The real one reads keys from an
// encrypted image bundled with the app; this one gives the app key and secret of the environment
// that the app's settings (EnvironmentConfig) select, and holds no extra data.
package com.taobao.wireless.security.adapter.datastore;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import unnamed.EnvironmentConfig;

public class DefaultDataStoreAdapter implements DataStoreAdapter {

    /** The key type given for data the store does not hold. */
    private static final int KEY_TYPE_NONE = 4;

    /**
     * Every index gives the app key of the environment in force.
     */
    @Override
    public String getAppKeyByIndex(int index) {
        return EnvironmentConfig.getInstance().getAppKey();
    }

    @Override
    public String getExtraData(String key) {
        return null;
    }

    @Override
    public int getKeyType(String key) {
        return KEY_TYPE_NONE;
    }

    /**
     * HMAC-SHA1 of the text, keyed with the app secret of the environment in force, as lower-case
     * hex; null when there is no secret.
     */
    public static String hmacSha1(String text) {
        String secret = EnvironmentConfig.getInstance().getAppSecret();
        if (secret == null || secret.length() == 0) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
