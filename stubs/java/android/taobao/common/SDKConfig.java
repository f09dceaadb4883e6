/*
 * Stand-in for the vendor's old API layer settings (android.taobao.common.SDKConfig): the base URL
 * of its requests is the MTOP gateway (from the app's host setting, see
 * mtopsdk.mtop.intf.Mtop).
 */
package android.taobao.common;

import mtopsdk.mtop.intf.Mtop;

public class SDKConfig {

    private static final SDKConfig instance = new SDKConfig();

    private SDKConfig() {
    }

    public static SDKConfig getInstance() {
        return instance;
    }

    public String getGlobalBaseUrl() {
        return Mtop.gateway();
    }
}
