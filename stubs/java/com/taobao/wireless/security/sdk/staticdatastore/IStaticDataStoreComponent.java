// Stand-in for the security guard SDK's static data store component.
package com.taobao.wireless.security.sdk.staticdatastore;

public interface IStaticDataStoreComponent {

    String getAppKeyByIndex(int index);

    String getExtraData(String key);

    int getKeyType(String key);
}
