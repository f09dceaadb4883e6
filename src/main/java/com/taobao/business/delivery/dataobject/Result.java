package com.taobao.business.delivery.dataobject;

/**
 * The outcome of a delivery address API.
 */
public class Result {
	private final String errCode;

	public Result(String errCode) {
		this.errCode = errCode;
	}

	/** Null when the API succeeded. */
	public String getErrCode() {
		return errCode;
	}
}
