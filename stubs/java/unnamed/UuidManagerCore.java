// Stand-in for the UUID SDK's core: the app's context and key, the uuid the server gave last, and
// the store of uuids kept per app key (in the app's preferences).
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class UuidManagerCore {

    public static Context appContext;

    /** The uuid saved last, by any instance. */
    public static String lastUuid;

    public String uuid;

    public final UuidStore uuidProvider;

    public final Config config;

    public UuidManagerCore(Context context, String appKey) {
        appContext = context.getApplicationContext();
        config = new Config(appKey);
        uuidProvider = new UuidStore(appContext.getSharedPreferences("uuid_store", Context.MODE_PRIVATE));
    }

    public void saveUuid(ServiceAction action, String uuid) {
        this.uuid = uuid;
        lastUuid = uuid;
    }

    public static class Config {

        private final String appKey;

        Config(String appKey) {
            this.appKey = appKey;
        }

        public String getAppKey() {
            return appKey;
        }
    }

    /**
     * Uuids stored under a key (an app key, or a pending report's key).
     */
    public static class UuidStore {

        private final SharedPreferences preferences;

        UuidStore(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public void save(String uuid, String key) {
            preferences.edit().putString(key, uuid).commit();
        }

        public void remove(String key) {
            preferences.edit().remove(key).commit();
        }
    }
}
