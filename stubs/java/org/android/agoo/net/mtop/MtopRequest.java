// Stand-in for the Agoo push SDK's MTOP request: the API, version, app and device that a push
// request is made for, and its data parameters.
package org.android.agoo.net.mtop;

import java.util.LinkedHashMap;
import java.util.Map;

public class MtopRequest {

    private String api;

    private String v;

    private String appKey;

    private String appSecret;

    private String ttId;

    private String deviceId;

    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public void setApi(String api) {
        this.api = api;
    }

    public String getApi() {
        return api;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getV() {
        return v;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setTtId(String ttId) {
        this.ttId = ttId;
    }

    public String getTtId() {
        return ttId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void putParams(String name, Object value) {
        params.put(name, value);
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
