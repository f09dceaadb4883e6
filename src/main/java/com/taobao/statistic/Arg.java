/*
 * Carries three arbitrary objects and a varargs array of strings, set once in the constructor and
 * read back only through getters. TBS.CrashHandler listeners take and return it as crash context.
 */
package com.taobao.statistic;

public class Arg
{
  private Object first;
  private Object second;
  private Object third;
  private String[] args;

  public Arg(Object first, Object second, Object third, String... args)
  {
    this.first = first;
    this.second = second;
    this.third = third;
    this.args = args;
  }

  public Object getFirst() {
    return this.first;
  }

  public Object getSecond() {
    return this.second;
  }

  public Object getThird() {
    return this.third;
  }

  public String[] getArgs() {
    return this.args;
  }
}
