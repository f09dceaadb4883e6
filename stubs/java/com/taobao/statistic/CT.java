// Stand-in for the usertrack statistics SDK's control type (com.taobao.statistic.CT): the kind of
// control that a tracked click or exposure happened on.
package com.taobao.statistic;

public enum CT {
    Button,
    Check
}
