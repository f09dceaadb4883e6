package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values the network SDK keeps between runs, in one preferences file. init must run first.
 */
public class LocalStorage {

    private static SharedPreferences preferences;

    public static synchronized void init(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("network_sdk_storage", Context.MODE_PRIVATE);
        }
    }

    /** 0 when nothing is stored under the key. */
    public static long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public static void save(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    /** The stored value as it was saved, or null when there is none. */
    public static Object load(String key) {
        return preferences.getAll().get(key);
    }
}
