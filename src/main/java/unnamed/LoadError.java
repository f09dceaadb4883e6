/*
 * Carries the message, result code and request status of one failed load.
 */
package unnamed;

public class LoadError {
	/**
	 * 错误消息
	 */
	public String message;

	public int errorCode;

	/**
	 * 请求状态
	 */
	public int status;
}
