// Stand-in for the security guard SDK's security body component (the device data that goes with
// a request).
package com.taobao.wireless.security.sdk.securitybody;

public interface ISecurityBodyComponent {

    boolean initSecurityBody(String appKey);

    String getSecurityBodyData(String timeStamp, String appKey);
}
