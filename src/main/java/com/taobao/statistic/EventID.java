/*
 * Declares a public class with no members of its own.
 */
package com.taobao.statistic;

public class EventID
{
}
