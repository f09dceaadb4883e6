/*
 * Holds one shared Gson, created lazily with double-checked locking, that serialises only fields
 * marked @Expose and leaves HTML characters unescaped.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 提供Gson解析框架
 *
 */
public class GsonProvider {

    /**
     * volatile makes the instance written inside the lock visible to threads that read it without
     * locking.
     */
    private static volatile GsonProvider instance = null;
    private final Gson gson;

    public static GsonProvider getInstance() {
        if (instance == null) {
            synchronized (GsonProvider.class) {
                if (instance == null) {
                    instance = new GsonProvider();
                }
            }
        }
        return instance;
    }

    public GsonProvider() {
        gson = createGson();
    }

    public Gson getGson() {
        return gson;
    }

    private Gson createGson() {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping().create();
        return gson;
    }
}
