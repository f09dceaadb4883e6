// Stand-in for the nbcache client's store (NBCacheStore): named blocks of cached byte values.
// Each block is a CacheImpl under the folder given to init; a block's keys are also listed in
// the app's preferences so that getAllKey can name them after a restart. Values are kept as
// given, so the "no encrypt" calls do the same as the others.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.nbcache.ConfigObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NBCacheStore {

    private static Context appContext;

    private static String cacheDir;

    private static final Map<String, CacheImpl> blocks = new HashMap<String, CacheImpl>();

    private static final Map<String, ConfigObject> configs = new HashMap<String, ConfigObject>();

    public static synchronized boolean isInitialized() {
        return appContext != null;
    }

    public static synchronized boolean init(String dir, Context context) {
        if (context == null || dir == null || dir.length() == 0) {
            return false;
        }
        appContext = context.getApplicationContext();
        cacheDir = dir;
        return true;
    }

    /** The block's maximum size (ConfigObject.maxSize, in MB) applies to later writes. */
    public static synchronized boolean setBlockConfig(String blockName, ConfigObject config) {
        configs.put(blockName, config);
        CacheImpl block = blocks.get(blockName);
        return block == null || block.setMaxSize(config.maxSize);
    }

    public static byte[] read(String blockName, String key) {
        return block(blockName).read(key);
    }

    public static byte[] readWithNoEncrypt(String blockName, String key) {
        return read(blockName, key);
    }

    public static synchronized boolean write(String blockName, String key, byte[] value,
            boolean allowOverwrite, int compressMode) {
        boolean written = block(blockName).write(key, value, allowOverwrite, compressMode);
        if (written) {
            Set<String> keys = keysOf(blockName);
            keys.add(key);
            saveKeys(blockName, keys);
        }
        return written;
    }

    public static boolean writeWithNoEncrypt(String blockName, String key, byte[] value,
            boolean allowOverwrite, int compressMode) {
        return write(blockName, key, value, allowOverwrite, compressMode);
    }

    public static synchronized boolean remove(String blockName, String key) {
        Set<String> keys = keysOf(blockName);
        keys.remove(key);
        saveKeys(blockName, keys);
        return block(blockName).remove(key);
    }

    public static boolean removeWithNoEncrypt(String blockName, String key) {
        return remove(blockName, key);
    }

    public static synchronized boolean removeBlock(String blockName) {
        saveKeys(blockName, new HashSet<String>());
        return block(blockName).clear();
    }

    public static synchronized String[] getAllKey(String blockName) {
        Set<String> keys = keysOf(blockName);
        return keys.toArray(new String[keys.size()]);
    }

    private static synchronized CacheImpl block(String blockName) {
        CacheImpl block = blocks.get(blockName);
        if (block == null) {
            block = new CacheImpl(blockName, cacheDir, appContext.getPackageName(), configs.get(blockName));
            blocks.put(blockName, block);
        }
        return block;
    }

    private static SharedPreferences keyList() {
        return appContext.getSharedPreferences("nbcache_keys_" + cacheDir, Context.MODE_PRIVATE);
    }

    private static Set<String> keysOf(String blockName) {
        return new HashSet<String>(keyList().getStringSet(blockName, new HashSet<String>()));
    }

    private static void saveKeys(String blockName, Set<String> keys) {
        keyList().edit().putStringSet(blockName, keys).commit();
    }
}
