// Stand-in for the usertrack statistics SDK's registry of the objects that use one engine. Nothing
// here asks the registry for them, so it holds none.
package com.taobao.statistic.core;

import com.taobao.statistic.Lifecycle;

public class LifecycleRegistry {

    public void register(Lifecycle lifecycle) {
    }
}
