// Stand-in for the usertrack statistics SDK's dispatched event object, handed to a
// UTEventDispatchListener. The project reads none of its members.
package com.taobao.statistic;

public class UTEventObj {
}
