/*
 * Runs the added ChainNode steps in insertion order as a pipeline: the setInput value feeds the
 * first node and each node's output feeds the next. For each node the chain attaches itself and
 * runs execute only if evaluate accepts the input, then detaches; a rejection ends the run with
 * false.
 */
package org.garnevio.android.library.chain;

import java.util.ArrayList;

import unnamed.ChainActions;

/**
 * 将Chain之间的衔接方式放到ActionChain里面去实现
 * ChainNode只负责内部的逻辑实现
 */
public class ActionChain implements ChainActions {


    private ArrayList<ChainNode> nodes =  new ArrayList<ChainNode>();
    private Object input = null;
    /**
     * Read before each node: 1 stops the run with false, 2 stops it with true.
     */
    private int state = 0;  //0-continue, 1-wait, 2-exit

    public void setInput(Object input) {
        this.input = input;
    }

    public ActionChain addNode(ChainNode node){
        if(node != null && !nodes.contains(node)){
            nodes.add(node);

        }
        return this;
    }


    public boolean execute(){
        if(nodes != null && nodes.size() > 0){
            state = 0;
            Object mInputObject = input;
            for(ChainNode node : nodes){
                if(state == 1){
                    return false;
                }else if(state == 2){
                    return true;
                }

                node.attach(this);
                if(node.evaluate(mInputObject)){
                    node.execute();
                    node.detach();
                }else {
                    return false;
                }

                mInputObject = node.getOutput();

            }
            return true;
        }
        // An empty chain reports false.
        return false;
    }

}
