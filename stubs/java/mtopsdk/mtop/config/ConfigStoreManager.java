/*
 * Stand-in for the vendor MTOP SDK's config store (mtopsdk.mtop.config.ConfigStoreManager): keeps
 * config items in the app's SharedPreferences, one file per store, the key prefixed.
 */
package mtopsdk.mtop.config;

import android.content.Context;

public class ConfigStoreManager {

    private static final ConfigStoreManager instance = new ConfigStoreManager();

    private ConfigStoreManager() {
    }

    public static ConfigStoreManager getInstance() {
        return instance;
    }

    public boolean saveConfigItem(Context context, String storeName, String keyPrefix, String key, String value) {
        if (context == null || storeName == null || key == null) {
            return false;
        }
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit()
                .putString(keyPrefix + key, value).commit();
    }

    public String getConfigItem(Context context, String storeName, String keyPrefix, String key) {
        if (context == null || storeName == null || key == null) {
            return null;
        }
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getString(keyPrefix + key, null);
    }
}
