/*
 * Owns one-time startup of the native cache store and CacheStatistics. It also holds the static
 * directory and context that checkReInit uses to bring the store back if it is found
 * uninitialized. init uses double-checked locking on the volatile initialized flag, so concurrent
 * callers run setup at most once.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import mtopsdk.common.util.TBSdkLog;

/**
 * local cache store initializer
 */
public class CacheStoreInitializer {

    private static final String TAG = "mtopsdk.CacheStoreInitializer";

    public static Context context;

    /**
     * Set true only after initCacheStore finishes without throwing; on failure it stays false and
     * a later init call retries.
     */
    public static volatile boolean initialized = false;

    private static Lock lock = new ReentrantLock();

    /**
     * cache dir for cache store
     */
    public static String cacheDir = "";

    /**
     * initialize cache store for mtop
     */
    public static void init(Context context, String cacheDir) {
        if (!initialized) {
            lock.lock();
            try {
                if (!initialized) {
                    CacheStoreInitializer.cacheDir = cacheDir;
                    CacheStoreInitializer.context = context;
                    initCacheStore(context, cacheDir);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    private static void initCacheStore(Context context, String cacheDir) {
        // init cache store
        try {
            // Skips store init if the store is already up, yet still sets up statistics and marks
            // initialized.
            boolean initResult = NBCacheStore.isInitialized();
            if (initResult == false) {
                // first init
                initResult = NBCacheStore.init(cacheDir, context);
            }

            CacheStatistics.init2(context, new UsertrackUploadStatistics());

            initialized = true;
            if (TBSdkLog.isPrintLog()) {
                TBSdkLog.d(TAG, "[init]CacheStore init. initResult=" + initResult);
            }
        } catch (Throwable e) {
            TBSdkLog.e(TAG, "[init] init CacheStore error.", e);
        }
    }

    /**
     * auto re init
     */
    public static void checkReInit() {
        // Takes no lock and does not touch initialized. Before any setter runs, cacheDir is empty
        // and context is null when passed to the store.
        boolean init = NBCacheStore.isInitialized();
        if (!init) {
            // reInit cacheStore when cacheStore uninitialized
            try {
                boolean initResult = NBCacheStore.init(cacheDir, context);
                TBSdkLog.i(TAG, "[checkReInit] checkReInit initReslt=" + initResult);
            } catch (Throwable e) {
                TBSdkLog.e(TAG, "[checkReInit]  reInit error.---" + e.toString());
            }
        }
    }
}
