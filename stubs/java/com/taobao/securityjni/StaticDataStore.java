// Stand-in for the security SDK's (securityjni) static data store: reads the app key through the
// security guard's store.
package com.taobao.securityjni;

import android.content.ContextWrapper;

import com.taobao.securityjni.tools.DataContext;
import com.taobao.wireless.security.sdk.staticdatastore.StaticDataStoreImpl;

public class StaticDataStore {

    private final StaticDataStoreImpl store = new StaticDataStoreImpl();

    public StaticDataStore(ContextWrapper context) {
    }

    public String getAppKey(DataContext context) {
        return store.getAppKeyByIndex(context == null ? 0 : context.index);
    }
}
