/*
 * Base class for one chain step. The chain calls attach, then evaluate, which stores the input and
 * returns check, then execute and detach, and finally reads getOutput. Subclasses read getInput
 * and call setOutput. Output is never cleared, so a node that skips setOutput passes its previous
 * value on.
 */
package org.garnevio.android.library.chain;

import unnamed.ChainActions;

/**
 * 任务节点抽象类, 在子类实现他的代码
 */
public abstract class ChainNode{

    private Object input = null;
    private Object output = null;

    private ChainActions actions = null;


    /**
     * 对当前的节点进行检查 判断是否需要自己的逻辑
     */
    public abstract boolean check(Object object);

    /**
     * 需要子类实现具体的业务逻辑
     */
    public abstract void execute();

    public void detach(){
        actions = null;
    }

    final void  attach(ChainActions actions){
        this.actions = actions;
    }

    final boolean evaluate(Object value){
        input = value;
        return check(value);
    }

    protected Object getInput(){
        return input;
    }

    protected void setOutput(Object output){
        this.output  = output;
    }

    Object getOutput(){
        return  this.output;
    }

}
