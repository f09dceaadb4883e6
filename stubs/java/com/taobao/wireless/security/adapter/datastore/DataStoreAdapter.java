// Stand-in for the security guard SDK's data store back end.
package com.taobao.wireless.security.adapter.datastore;

public interface DataStoreAdapter {

    String getAppKeyByIndex(int index);

    String getExtraData(String key);

    int getKeyType(String key);
}
