/*
 * Stand-in for the vendor's old API layer cache (android.taobao.cache.Cache): a memory tier and a
 * persisted tier (Java-serialized files in the app's cache folder), keyed by string.
 */
package android.taobao.cache;

import android.content.Context;
import android.taobao.util.TaoLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cache {

    private static final String TAG = "Cache";

    private static final Map<String, Object> tmpCache = new ConcurrentHashMap<String, Object>();
    private static volatile File folder;

    public static void init(Context context) {
        if (folder == null && context != null) {
            File dir = new File(context.getCacheDir(), "taobao_cache");
            dir.mkdirs();
            folder = dir;
        }
    }

    public static Object getTmpCache(String key) throws IllegalAccessException {
        checkInit();
        return key == null ? null : tmpCache.get(key);
    }

    public static void putTmpCache(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            tmpCache.remove(key);
        } else {
            tmpCache.put(key, value);
        }
    }

    public static Object getPersistedCache(String key) throws IllegalAccessException {
        checkInit();
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            TaoLog.Loge(TAG, "read " + key + " failed: " + e);
            return null;
        }
    }

    /**
     * Keeps value on disk when it is Serializable; a null value removes the entry.
     */
    public static void putPersistedCache(String key, Object value) {
        if (folder == null || key == null) {
            return;
        }
        File file = fileOf(key);
        if (!(value instanceof Serializable)) {
            file.delete();
            return;
        }
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(value);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            TaoLog.Loge(TAG, "write " + key + " failed: " + e);
        }
    }

    private static void checkInit() throws IllegalAccessException {
        if (folder == null) {
            throw new IllegalAccessException("Cache.init has not been called");
        }
    }

    private static File fileOf(String key) {
        return new File(folder, Integer.toHexString(key.hashCode()) + "_" + key.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }
}
