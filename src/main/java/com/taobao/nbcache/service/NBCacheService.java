/*
 * Runs a bound service that keeps one cache object per block name in a map and exposes read,
 * write, remove, clear and config updates through a Binder. Each block's settings are stored as
 * JSON in the default shared preferences under the block name, falling back to a default built in
 * onCreate; getCacheImp saves that default on first use and builds cache objects lazily. When a
 * cache object fails, the binder releases it and drops it from the map so the next getCacheImp
 * builds a fresh one.
 */
package com.taobao.nbcache.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.taobao.nbcache.ConfigObject;
import com.taobao.nbcache.IMultiNBCacheService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.CacheImpl;

public class NBCacheService extends Service {
	private static final String DEFAULT_ID = "default_id";

	/**
	 * Read only when a cache object is constructed, so setCacheDir changes the directory for
	 * blocks opened afterwards, not for those already in the map.
	 */
	private static String mCacheDir = "apicache";

	private static CacheBinder mNBCacheBinder;
	private static  SharedPreferences preferences = null;
	private static  SharedPreferences.Editor editor = null;

	private ConcurrentHashMap<String, CacheImpl> chMap = new ConcurrentHashMap<String, CacheImpl>();
	private ConfigObject co = null;
	class CacheBinder extends IMultiNBCacheService.Stub {
		NBCacheService service;

		public CacheBinder(NBCacheService service) {
			this.service = service;
		}

		@Override
		public boolean setCacheDir(String cacheDir) throws RemoteException {
			mCacheDir = cacheDir;
			return true;
		}

		@Override
		public synchronized byte[] readCache(String blockName, String key)
				throws RemoteException {
			byte[] cache = null;
			if (service != null) {
				cache = service.getCacheImp(blockName).read(key);
			}
			return cache;
		}

		@Override
		public synchronized boolean writeCache(String blockName, String key,
				byte[] value, boolean allowOverwrite, int compressMode)
				throws RemoteException {
			boolean flag = false;
			if (service != null && key != null) {
				// Tries up to three times: the first failure releases and discards the cached
				// object so a rebuilt one can retry, and a second failure also clears the block's
				// data before the final attempt.
				flag = service.getCacheImp(blockName).write(key, value,
						allowOverwrite, compressMode);
				if (!flag) {
					service.getCacheImp(blockName).release();
					chMap.remove(cacheKey(blockName));
					flag = service.getCacheImp(blockName).write(key, value,
							allowOverwrite, compressMode);
					if (!flag) {
						service.getCacheImp(blockName).clear();
						service.getCacheImp(blockName).release();
						chMap.remove(cacheKey(blockName));
						flag = service.getCacheImp(blockName).write(key, value,
								allowOverwrite, compressMode);
					}
				}
			}
			return flag;
		}

		@Override
		public synchronized boolean removeKey(String blockName, String key)
				throws RemoteException {
			boolean flag = false;
			ConfigObject config = co;
			// Stored settings win over the default; the key is removed only when the block's
			// config is enabled, otherwise false is returned.
			String configStr = preferences.getString(blockName, null);
			if (configStr != null) {
				config = JSON.parseObject(configStr, ConfigObject.class);
			}
			if (service != null && config.enabled) {
				flag = service.getCacheImp(blockName).remove(key);
			}
			return flag;
		}

		@Override
		public synchronized boolean clearBlock(String blockName)
				throws RemoteException {
			boolean flagC = false;
			ConfigObject config = co;
			String configStr = preferences.getString(blockName, null);
			if (configStr != null) {
				config = JSON.parseObject(configStr, ConfigObject.class);
			}
			if (service != null && config.enabled) {
				flagC = service.getCacheImp(blockName).clear();
				service.getCacheImp(blockName).release();
				chMap.remove(cacheKey(blockName));
			}
			return flagC;
		}

		@Override
		public synchronized boolean updateConfig(String blockName,
				ConfigObject config) throws RemoteException {
			// Settings are persisted before the size change, so even when setMaxSize fails, the
			// discarded object is rebuilt with the new config on its next access.
			editor.putString(blockName, JSON.toJSONString(config));
			editor.commit();
			boolean flag = service.getCacheImp(blockName).setMaxSize(
					config.maxSize);
			if (!flag) {
				service.getCacheImp(blockName).release();
				chMap.remove(cacheKey(blockName));
			}
			return flag;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	public void onCreate() {
		// Preferences, editor and default config are set before the binder is created, since
		// binder calls read them.
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		editor = preferences.edit();
		co = new ConfigObject();
		co.maxSize =10;
		co.encrypted =true;
		co.compressed =true;
		co.enabled =true;
		mNBCacheBinder = new CacheBinder(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int,
	 * int)
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	public void onDestroy() {
		Log.e("newCache", "service is destyoy");

		for (Map.Entry<String, CacheImpl> cim : chMap.entrySet()) {
			cim.getValue().release();
		}
		chMap.clear();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	public IBinder onBind(Intent intent) {
		return mNBCacheBinder;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onUnbind(android.content.Intent)
	 */
	public boolean onUnbind(Intent intent) {
		Log.e("newCache", "service is unbind");
		return super.onUnbind(intent);
	}

	private  CacheImpl getCacheImp(String blockName) {
		CacheImpl ciImp = null;
		ConfigObject config = co;
		String configStr = preferences.getString(blockName, null);
		if (configStr != null) {
			config = JSON.parseObject(configStr, ConfigObject.class);
		} else {
			editor.putString(blockName, JSON.toJSONString(config));
			editor.commit();
		}
		// Null or empty block names share the DEFAULT_ID entry, the same mapping cacheKey applies
		// when entries are removed.
		if (blockName != null && !TextUtils.isEmpty(blockName)) {
			if (chMap.containsKey(blockName)) {
				ciImp = chMap.get(blockName);
			} else {
				ciImp = new CacheImpl(blockName, mCacheDir, getPackageName(), config);
				chMap.put(blockName, ciImp);
			}

		} else {
			if (chMap.containsKey(DEFAULT_ID)) {
				ciImp = chMap.get(DEFAULT_ID);
			} else {
				ciImp = new CacheImpl(DEFAULT_ID, mCacheDir, getPackageName(),
						config);
				chMap.put(DEFAULT_ID, ciImp);
			}
		}

		return ciImp;
	}

	/**
	 * Maps a block name to its map key: null or "" becomes DEFAULT_ID, while "news" stays "news".
	 */
	private static String cacheKey(String blockName) {
		return TextUtils.isEmpty(blockName) ? DEFAULT_ID : blockName;
	}
}
