/*
 * Carries the parameters for the mtop.trade.buildOrder call, version 3.0. Every field is a String
 * that callers fill through setters and read back through getters, and no accessor checks or
 * converts anything. The only field with a default a caller can change is supportAsync. API_NAME,
 * VERSION and the NEED_ flags are set here and have no accessors.
 */
package com.taobao.reader.purchase.manager;

public class BuildOrderRequest{
	
	/**
	 * Item, cart and seller fields are all held as text, including numeric values such as quantity
	 * and flags such as buyNow, so callers must format them before setting.
	 */
	private  String deliveryId;
	private  String cartIds;
	private  String buyNow;
	private  String itemId;
	private  String quantity;
	private  String skuId;
	private  String serviceId;
	private  String activityId;
	private  String tgKey;
	private  String sellerId;
	private  String pid;
	private  String strPid;
	private  String unionId;
	
	/**
	 * Session id, ecode and device id travel with the order data; NEED_ECODE and NEED_SESSION
	 * below mark that this call requires the first two.
	 */
	private String sid;
	private String ecode;
	private String utdid;
	
	/**
	 *支持的相关接口信息， Session是否需要， Ecode是否需要 
	 */
	 private String API_NAME = "mtop.trade.buildOrder";
	 private String VERSION = "3.0";
	 private boolean NEED_ECODE = true;
	 private boolean NEED_SESSION = true;
	 /**
	  * supportAsync is the text "false", not a boolean, and it stays so until setSupportAsync
	  * replaces it.
	  */
	 private String supportAsync = "false";
	 
	 /**
	  * The extra-parameter fields below start null and remain null unless a caller sets them.
	  */
	 private String exParams;
	 
	 private String piggybacking;
	 private String bookingdate;
	 private String entranceDate;
	 
	 private String channelKey;
	 
	 private String buyParam;
	 
	 private String cartType;
	
	public  String getDeliveryId() {
		return deliveryId;
	}

	public  void setDeliveryId(String deliveryId) {
		this.deliveryId = deliveryId;
	}

	public  String getCartIds() {
		return cartIds;
	}

	public  void setCartIds(String cartIds) {
		this.cartIds = cartIds;
	}

	public  String getBuyNow() {
		return buyNow;
	}

	public  void setBuyNow(String buyNow) {
		this.buyNow = buyNow;
	}

	public  String getItemId() {
		return itemId;
	}

	public  void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public  String getQuantity() {
		return quantity;
	}

	public  void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public  String getSkuId() {
		return skuId;
	}

	public  void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public  String getServiceId() {
		return serviceId;
	}

	public  void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public  String getActivityId() {
		return activityId;
	}

	public  void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public  String getTgKey() {
		return tgKey;
	}

	public  void setTgKey(String tgKey) {
		this.tgKey = tgKey;
	}

	public  String getSellerId() {
		return sellerId;
	}

	public  void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public  String getPid() {
		return pid;
	}

	public  void setPid(String pid) {
		this.pid = pid;
	}

	public  String getStrPid() {
		return strPid;
	}

	public  void setStrPid(String strPid) {
		this.strPid = strPid;
	}

	public  String getUnionId() {
		return unionId;
	}

	public  void setUnionId(String unionId) {
		this.unionId = unionId;
	}

	public  String getSid() {
		return sid;
	}

	public  void setSid(String sid) {
		this.sid = sid;
	}

	public  String getEcode() {
		return ecode;
	}

	public  void setEcode(String ecode) {
		this.ecode = ecode;
	}

	public  String getUtdid() {
		return utdid;
	}

	public  void setUtdid(String utdid) {
		this.utdid = utdid;
	}

	public  String getSupportAsync() {
		return supportAsync;
	}

	/**
	 * Any string is accepted, null included, and it replaces the "false" default.
	 */
	public  void setSupportAsync(String supportAsync) {
		this.supportAsync = supportAsync;
	}

	public  String getExParams() {
		return exParams;
	}

	public  void setExParams(String exParams) {
		this.exParams = exParams;
	}

	public  String getPiggybacking() {
		return piggybacking;
	}

	public  void setPiggybacking(String piggybacking) {
		this.piggybacking = piggybacking;
	}

	public  String getBookingdate() {
		return bookingdate;
	}

	public  void setBookingdate(String bookingdate) {
		this.bookingdate = bookingdate;
	}

	public  String getEntranceDate() {
		return entranceDate;
	}

	public void setEntranceDate(String entranceDate) {
		this.entranceDate = entranceDate;
	}

	public String getChannelKey() {
		return channelKey;
	}

	public void setChannelKey(String channelKey) {
		this.channelKey = channelKey;
	}

	public String getBuyParam() {
		return buyParam;
	}

	public void setBuyParam(String buyParam) {
		this.buyParam = buyParam;
	}

	public String getCartType() {
		return cartType;
	}

	public void setCartType(String cartType) {
		this.cartType = cartType;
	}


}
