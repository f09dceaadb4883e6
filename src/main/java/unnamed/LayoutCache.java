/*
 * Pool of pre-built views keyed by name, where every method synchronizes on the instance. Views
 * stored under one name come out first in, first out, and getCachedView removes the view it
 * returns. It gives null for an unknown name or an emptied one.
 */
package unnamed;

import android.view.View;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 预先创建的视图缓存，按名字存取；一个名字下可存多个视图，每个视图只取出一次
 */
public class LayoutCache {

    private final Map<String, LinkedList<View>> views = new HashMap<String, LinkedList<View>>();

    public synchronized void putView(String name, View view) {
        LinkedList<View> list = views.get(name);
        if (list == null) {
            list = new LinkedList<View>();
            views.put(name, list);
        }
        list.add(view);
    }

    public synchronized View getCachedView(String name) {
        LinkedList<View> list = views.get(name);
        return list == null ? null : list.poll();
    }

    public synchronized void clear() {
        views.clear();
    }
}
