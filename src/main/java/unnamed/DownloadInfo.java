/*
 * Mutable holder for one download attempt's outcome: code and message, the key as a string and as
 * bytes, URL, MD5, an sp value and any exception.
 */
package unnamed;

public class DownloadInfo {
	// 错误码 0：成功
	private int code = -1;
	private String message;
	
	private String key;
	private byte[] keyBytes;
	
	private String downloadUrl;
	
	private String md5;
	private int sp;
	
	private Exception exception;
	
	public DownloadInfo(){}
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	/**
	 * True only for code 0. A fresh object starts at -1, so it reports failure until setCode(0) is
	 * called.
	 */
	public boolean isSuccess(){
		return code == 0;
	}
	public byte[] getKeyBytes() {
		return keyBytes;
	}

	public void setKeyBytes(byte[] keyBytes) {
		this.keyBytes = keyBytes;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getMd5() {
		return md5;
	}

	public void setSp(int sp) {
		this.sp = sp;
	}

	public int getSp() {
		return sp;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public Exception getException() {
		return exception;
	}
	
	
}
