// Stand-in for the usertrack statistics SDK's start-up chain: checks the app key, starts the
// connectivity watch and reports the start, each step a node of the app's ActionChain. The init
// listener is the chain's input and gets the result code.
package com.taobao.statistic.core;

import com.taobao.statistic.TBS;

import org.garnevio.android.library.chain.ActionChain;

import unnamed.AppKeyCheckTask;
import unnamed.ConnectionInitTask;
import unnamed.InitUsertrackTask;

public class InitChain extends ActionChain {

    public InitChain(EngineRuntime runtime, TBS.OnInitFinishListener listener) {
        setInput(listener);
        addNode(new AppKeyCheckTask(runtime));
        addNode(new ConnectionInitTask(runtime));
        addNode(new InitUsertrackTask(runtime));
    }
}
