/*
 * Declares a callback that takes a UTEventObj and returns a boolean.
 */
package com.taobao.statistic;

public abstract interface UTEventDispatchListener
{
  public abstract boolean onEventDispatch(UTEventObj event);
}
