package unnamed;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 预先创建的视图缓存，按名字存取；取出的视图仍留在缓存中
 */
public class LayoutCache {

    private final Map<String, View> views = new HashMap<String, View>();

    public synchronized void putView(String name, View view) {
        views.put(name, view);
    }

    public synchronized View getCachedView(String name) {
        return views.get(name);
    }

    public synchronized void clear() {
        views.clear();
    }
}
