// Stand-in for the usertrack statistics SDK's build information interface.
package com.taobao.statistic;

public interface IBuild {
    String getVersion();
}
