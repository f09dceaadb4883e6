/*
 * Serializable generic outcome built through createSuccess or createFailure. Both set the success
 * flag, a code and a message; success adds a result, failure adds an exception.
 */
package unnamed;

import java.io.Serializable;

public class Result2<T> implements Serializable {
	private static final long serialVersionUID = 3492441450803748871L;

	private T result;

	private boolean success;

	private int code;

	private String message;

	private Exception exception;

	public static <T> Result2<T> createSuccess(T object, int code, String message) {
		Result2<T> resultDO = new Result2<T>();
		resultDO.setSuccess(true);
		resultDO.setResult(object);
		resultDO.setCode(code);
		resultDO.setMessage(message);
		return resultDO;
	}

	/**
	 * A failure carries no result, so result stays null. e is stored as given, null included.
	 */
	public static <T> Result2<T> createFailure(int code, String messageShow, Exception e) {
		Result2<T> resultDO = new Result2<T>();
		resultDO.setSuccess(false);
		resultDO.setCode(code);
		resultDO.setMessage(messageShow);
		resultDO.setException(e);
		return resultDO;
	}

	public void setResult(T result) {
		this.result = result;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

}
