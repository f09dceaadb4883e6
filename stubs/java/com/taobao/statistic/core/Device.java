// Stand-in for the usertrack statistics SDK's device identity: the parts that make up the
// device's global id.
package com.taobao.statistic.core;

public class Device {

    private final String imei;

    private final String imsi;

    private final String androidId;

    public Device(String imei, String imsi, String androidId) {
        this.imei = imei;
        this.imsi = imsi;
        this.androidId = androidId;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getAndroidId() {
        return androidId;
    }
}
