/*
 * Wraps a resource that is still downloading in the background, so a caller can hold the stream
 * before the bytes exist. The first bulk read calls await on the gate shared with the download
 * task. It then checks the gate's counter: the download task sets it to -1 on a status other than
 * 200 or 304, and any nonzero value makes every read report end of data. When the counter is zero,
 * the resource is fetched once through MookCacheManager and later reads are passed to that stream.
 */
package com.taobao.reader.magazine;

import java.io.IOException;
import java.io.InputStream;

import unnamed.Gate;
import unnamed.LogUtils;

/**
 * 等待资源下载完成后再从缓存中读取的输入流
 */
public class CacheWrapperStream extends InputStream{
	private static final String TAG = "CacheWrapperStream";
	private InputStream mInput;
	private String mFilename;
	private String mUrl;
	private Gate mLock;
	private String mPageUrl;
	
	public CacheWrapperStream(String filename,String url, Gate lockCounter, String pageUrl){
		this.mUrl = url;
		this.mLock = lockCounter;
		this.mPageUrl = pageUrl;
		this.mFilename = filename;
	}
	
	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}
	
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if(!isStarted){
			isStarted = true;
			if(mLock != null){
				if(LogUtils.isEnabled()){
					LogUtils.info(TAG, mUrl + ", wait for prepare data");
				}
				// Runs only on the first bulk read; isStarted stops later reads from awaiting the
				// gate again.
				mLock.await();
			}
		}
		// A stream built without a gate, or whose download failed, returns -1 on every call and
		// never touches the cache.
		if (mLock == null || mLock.counter != 0) {
			if(mUrl.equals(mPageUrl)){
			}
			return -1;
		}
	
		return this.readCache(mUrl, buffer, offset, length);
	}
	
	private int readCache(String url, byte[]buffer,int offset, int length) throws IOException{
		// The cached stream is resolved lazily on the first successful read and reused for the
		// rest of this stream's life.
		if(mInput ==null){
			// By this point the download callback has normally put the entry into memory under
			// filename, so this is usually a memory hit.
			MookResInfo file = MookCacheManager.getInstance().getMookResource(url, mFilename, mPageUrl);
			if(file == null){
				if(LogUtils.isEnabled()){
					LogUtils.error(TAG, "readFile null fileinfo");
				}
				return -1;
			}else{
				mInput = file.inputStream;
			}
		}
		return mInput.read(buffer, offset, length);
	}

	@Override
	public void close() throws IOException {
		if(LogUtils.isEnabled()){
			LogUtils.info(TAG, mUrl + ", close ");
		}
		if(mInput !=null){
			try {
				mInput.close();
			} catch (IOException e) {
				LogUtils.debug(TAG, "inputStream close exception, " + e.getMessage());
			}finally{
				// Clearing the reference means a read after close would look the resource up in
				// the cache manager again.
				mInput = null;
			}
		}
		super.close();
	}

	@Override
	public int available() throws IOException {
		if(LogUtils.isEnabled()){
			LogUtils.info(TAG, mUrl + ", available ");
		}
		return super.available();
	}

	@Override
	public void mark(int readlimit) {
		if(LogUtils.isEnabled()){
			LogUtils.info(TAG, mUrl + ", mark ");
		}
		super.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		if(LogUtils.isEnabled()){
			LogUtils.info(TAG, mUrl + ", markSupported ");
		}
		return super.markSupported();
	}

	@Override
	public synchronized void reset() throws IOException {
		if(LogUtils.isEnabled()){
			LogUtils.info(TAG, mUrl + ", reset ");
		}
		super.reset();
	}

	@Override
	public long skip(long byteCount) throws IOException {
		if(LogUtils.isEnabled()){
			LogUtils.info(TAG, mUrl + ", skip byteCount:" + byteCount);
		}
		return super.skip(byteCount);
	}

	@Override
	public int read() throws IOException {
		if(LogUtils.isEnabled()){
			LogUtils.info(TAG, mUrl + " read() ");
		}
		return 0;
	}
	
	/**
	 * Set by the first bulk read so the gate is awaited at most once per stream.
	 */
	private boolean isStarted = false;
}
