/*
 * Holds the input for the mtop.trade.createOrder call, version 3.0. params, sid, utdid and feature
 * have getters and setters; API_NAME, VERSION and the NEED_ flags have none.
 */
package com.taobao.reader.purchase.manager;

public class CreateOrderRequest {
	
	/**
	 * Starts null, as the other fields do by default, until setParams is called.
	 */
	private String params = null;
	private String sid;
	private String utdid;
	
	/**
	 *支持的相关接口信息， Session是否需要， Ecode是否需要 
	 */
	private String feature;
	private String API_NAME = "mtop.trade.createOrder";
	private String VERSION = "3.0";
	/**
	 * Both flags are true: the call needs an ecode and a session.
	 */
	private boolean NEED_ECODE = true;
	private boolean NEED_SESSION = true;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getUtdid() {
		return utdid;
	}

	public void setUtdid(String utdid) {
		this.utdid = utdid;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}
	
	

}
