// Stand-in for the usertrack statistics SDK's lifecycle interface: an object that an engine
// registers and that can be shut down.
package com.taobao.statistic;

public interface Lifecycle {
    void uninit();
}
