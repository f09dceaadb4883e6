/*
 * Stores the input for the mtop.trade.adjustBuildOrder call, version 1.0, as plain string fields
 * with getters and setters. API_NAME, VERSION and the two NEED_ flags are fixed at construction
 * and have no accessors in this class.
 */
package com.taobao.reader.purchase.manager;

public class AdjustBuildOrderRequest{

	private String params;
	
	private String sid;
	private String ecode;
	private String utdid;
	private String feature;
	
	
	/**
	 *支持的相关接口信息， Session是否需要， Ecode是否需要 
	 */
	 private String API_NAME = "mtop.trade.adjustBuildOrder";
	 private String VERSION = "1.0";
	 /**
	  * Both flags are true: the call needs an ecode as well as a session.
	  */
	 private boolean NEED_ECODE = true;
	 private boolean NEED_SESSION = true;
	
	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getEcode() {
		return ecode;
	}

	public void setEcode(String ecode) {
		this.ecode = ecode;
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
