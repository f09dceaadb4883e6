// Stand-in for the usertrack statistics SDK's application status, kept in the engine's
// preferences under APP_STATUS.
package com.taobao.statistic;

public enum APPSTATUS {
    RUNNING,
    STOPPED,
    CRASHED,
    INIT_USERTRACK_SDK_FAIL
}
