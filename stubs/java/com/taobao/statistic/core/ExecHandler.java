// Stand-in for the usertrack statistics SDK's handler: keeps the app key, channel and SDK id that
// the app sets, and logs page properties to android.util.Log instead of uploading them.
package com.taobao.statistic.core;

import android.util.Log;

import java.util.Properties;
import java.util.UUID;

public class ExecHandler {

    private static final String TAG = "TBS";

    private final String sdkId = UUID.randomUUID().toString();

    private String appKey = "";

    private String appSecret = "";

    private String channel = "";

    public void onInit() {
        Log.i(TAG, "usertrack ready, appKey=" + appKey + ", channel=" + channel);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAppKey(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public String getChannel() {
        return channel == null ? "" : channel;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getSdkId() {
        return sdkId;
    }

    public void trackPageProperties(String pageKey, Properties properties) {
        Log.i(TAG, "(PAGE_PROPERTIES){Page:" + EventNames.pageName(pageKey) + "," + properties);
    }

    /**
     * Every event is written to the log as it comes, so nothing waits to be flushed.
     */
    public void flushEvents() {
    }
}
