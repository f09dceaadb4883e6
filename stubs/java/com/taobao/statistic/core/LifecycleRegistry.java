// Stand-in for the usertrack statistics SDK's registry of the objects that use one engine.
package com.taobao.statistic.core;

import com.taobao.statistic.Lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LifecycleRegistry {

    private final List<Lifecycle> registered = new ArrayList<Lifecycle>();

    public synchronized void register(Lifecycle lifecycle) {
        if (lifecycle != null && !registered.contains(lifecycle)) {
            registered.add(lifecycle);
        }
    }
}
