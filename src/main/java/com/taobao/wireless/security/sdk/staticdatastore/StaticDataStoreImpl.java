/*
 * Checks arguments before forwarding static data lookups to a DefaultDataStoreAdapter: a negative
 * index or null key returns null, and a null key passed to getKeyType returns 4 without calling
 * the adapter.
 */
package com.taobao.wireless.security.sdk.staticdatastore;

import com.taobao.wireless.security.adapter.datastore.DataStoreAdapter;
import com.taobao.wireless.security.adapter.datastore.DefaultDataStoreAdapter;

public final class StaticDataStoreImpl implements IStaticDataStoreComponent {
	private DataStoreAdapter delegate = new DefaultDataStoreAdapter();
	
	@Override
	public final String getAppKeyByIndex(int index) {
        if(index < 0){
        	return null;
        }
		return delegate.getAppKeyByIndex(index);
	}

	@Override
	public final String getExtraData(String key) {
        if(key == null){
        	return null;
        }
        return delegate.getExtraData(key);
	}

	@Override
	public final int getKeyType(String key) {
		if(key == null)
			return 4;
		return delegate.getKeyType(key);
	}
	
}
