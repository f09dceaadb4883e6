// Stand-in for the usertrack statistics SDK's shut-down chain: hands on the events that wait
// before the engine stops.
package com.taobao.statistic.core;

public class StopChain {

    private final EngineRuntime runtime;

    public StopChain(EngineRuntime runtime) {
        this.runtime = runtime;
    }

    public void execute() {
        runtime.getExecProxy().getHandler().flushEvents();
    }
}
