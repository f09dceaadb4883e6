/*
 * Keeps MookResInfo entries in an LRU cache keyed by name, charged in kilobytes against a tenth of
 * the maximum heap. put marks each stream at its current position with an unlimited read limit,
 * and get resets it, so every hit returns the same stream object rewound to that mark. This relies
 * on streams that support mark and reset, such as the ByteArrayInputStream objects built by
 * MookCacheManager.
 */
package com.taobao.reader.magazine;

import android.support.v4.util.LruCache;

import java.io.IOException;

import unnamed.LogUtils;

/**
 * Mook资源内存缓存
 */
public class MookMemoryCache {
	private static final String TAG = "WVMemoryCache";
	private LruCache<String, MookResInfo> mLruCache;
	
	public MookMemoryCache(){
		// In kilobytes; for example a 256 MB heap gives 268435456 / 10 / 1024 = 26214.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 10 / 1024);
		mLruCache = new LruCache<String, MookResInfo>(maxMemory){

			@Override
			protected int sizeOf(String key, MookResInfo value) {
				// Integer division means a resource under 1024 bytes costs 0 and does not count
				// toward the budget.
				return (int)(value.size/1024);
			}
		};
	}
	
	public MookResInfo get(String url){
	
		if (mLruCache == null || url == null)
			return null;
		MookResInfo resInfo = mLruCache.get(url);
		if (null != resInfo) {
			if (LogUtils.isEnabled()) {
				LogUtils.verbose(TAG, "get from cache, " + url + " size:" + resInfo.size);
			}
			try {
				// Rewinds to the mark set in put; a failed reset is only printed and the entry is
				// still returned.
				resInfo.inputStream.reset();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return resInfo;
	}
	
	public void put(String url, MookResInfo value){
		if (mLruCache == null || url == null || value == null) return;
		value.inputStream.mark(Integer.MAX_VALUE);
		mLruCache.put(url, value);
		if (LogUtils.isEnabled()) {
			LogUtils.verbose(TAG, "put cache, " + url + " size:" + value.size);
		}
	}
	
	public void remove(String url){
		if (mLruCache == null || url == null) return;
		mLruCache.remove(url);
		if (LogUtils.isEnabled()) {
			LogUtils.verbose(TAG, "remove cache, " + url);
		}
	}
	
	/**
	 * 清除全部内存缓存
	 */
	public void evictAll(){
		if(mLruCache!=null){
			mLruCache.evictAll();
		}
	}
	
}
