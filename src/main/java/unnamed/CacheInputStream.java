/*
 * Wraps a cached resource as an InputStream whose first read waits on a shared Gate and then pulls
 * bytes from the stream of the CacheManager entry for the url. Data is served only once the gate's
 * counter is zero. Otherwise reads report end of stream, and for the page url itself a 402 message
 * goes to the handler. The entry stream is fetched lazily and closed by close(), while the other
 * overrides only log and delegate to InputStream.
 */
package unnamed;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;

public class CacheInputStream extends InputStream {

	private InputStream stream;
	/**
	 * Set on the first bulk read so the gate is awaited only once per stream, even if that read
	 * then returns -1.
	 */
	private boolean started = false;
	private String pageUrl;
	private Gate lock;
	private String url;
	private Handler handler;

	public CacheInputStream(String url, Gate lock ,String pageUrl,Handler handler){
		this.url = url;
		this.lock = lock;
		this.pageUrl = pageUrl;
		this.handler=handler;
	}

	@Override
	public int read(byte[] buffer) throws IOException {

		return read(buffer,0,buffer.length);
	}
	
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		// on first read, block until the cached data has been prepared
		if(!started){
			started = true;
			if(lock != null){
				if(LogUtils.isEnabled()){
					LogUtils.info("CacheWrapperStream", this.url + ", wait for prepare data");
				}
				lock.await();
			}
		}
		int result = -1;
		// A null gate, or a counter still nonzero after waiting, leaves result at -1, which
		// callers see as end of stream.
		if(lock != null && lock.counter == 0){
			result = readFromFile(url, buffer, offset, length);
		}
		
		else{
			// Only the stream for the page url itself reports the miss, so subresource misses send
			// nothing.
			if (url.equals(pageUrl) && handler!=null) {
				handler.sendEmptyMessage(402);
			}
		}
		

		return result;
	}
	
	private int readFromFile(String file, byte[] buffer, int offset, int length) throws IOException{
		// The entry is looked up on the first call and its stream is reused for later reads. If no
		// entry exists, -1 is returned and the lookup is tried again on the next call.
		if(stream == null){
			CacheEntry entry = CacheManager.getInstance().getEntry(file);
			if(entry != null){
				stream = entry.stream;
			}else{
				if(LogUtils.isEnabled()){
					LogUtils.error("CacheWrapperStream", "readFile null fileinfo");
				}
				return -1;
			}
		}			
		int read = stream.read(buffer,offset,length);
		if(LogUtils.isEnabled()){
			LogUtils.verbose("CacheWrapperStream", "readFile read: " + read);
		}
		return read;
	}
	
	@Override
	public void close() throws IOException {
		if(LogUtils.isEnabled()){
			LogUtils.info("CacheWrapperStream", url + ", close ");
		}
		if(stream != null){
			try{
				stream.close();
			}catch(IOException ex){
				LogUtils.debug("CacheWrapperStream", "inputStream close exception, "+ex.getMessage());
			}finally{
				stream = null;
			}
		}
		// Clearing the handler stops any later read from sending the 402 message.
		handler=null;
		super.close();
	}

	@Override
	public int available() throws IOException {
		if(LogUtils.isEnabled()){
			LogUtils.info("CacheWrapperStream", url + ", available ");
		}
		return super.available();
	}

	@Override
	public void mark(int readlimit) {
		if(LogUtils.isEnabled()){
			LogUtils.info("CacheWrapperStream", url + ", mark ");
		}
		super.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		if(LogUtils.isEnabled()){
			LogUtils.info("CacheWrapperStream", url + ", markSupported ");
		}
		return super.markSupported();
	}

	@Override
	public synchronized void reset() throws IOException {
		if(LogUtils.isEnabled()){
			LogUtils.info("CacheWrapperStream", url + ", reset ");
		}
		super.reset();
	}

	@Override
	public long skip(long byteCount) throws IOException {
		if(LogUtils.isEnabled()){
			LogUtils.info("CacheWrapperStream", url + ", skip byteCount:" + byteCount);
		}
		return super.skip(byteCount);
	}

	@Override
	public int read() throws IOException {
		if(LogUtils.isEnabled()){
			LogUtils.info("CacheWrapperStream", url + " read() ");
		}
		return 0;
	}
}
