/*
 * Request object for mtop.trade.buildOrder, version 3.0, with two flags set true. Every parameter
 * field starts null or false, so only the ones a caller assigns carry values.
 */
package cyvolor.mtop.trade.buildOrder;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTradeBuildOrderRequest implements IMTOPDataObject {
	public String API_NAME     	   = "mtop.trade.buildOrder";
    public String VERSION          = "3.0";
    public boolean NEED_ECODE      = true;
    public boolean NEED_SESSION    = true;
    
    public String bookingDate = null;
    public String entranceDate = null;
    public String itemId = null;
	/**
	 * Here buyNow is a boolean, while the queryTradeBuy request carries buyNow as a String.
	 */
	public boolean buyNow = false;
	public String activityId = null;
	public String deliveryId = null;
	public String exParams = null;
	public String serviceId = null;
	public String buyParam= null;
	public String cartType = null;
	public String skipURL = null;
	public String skuId = null;
	public String tgKey = null;
	public String cartIds = null;
	/**
	 * Quantity is held as a String, not a number.
	 */
	public String quantity = null;
	public String appKey = null;

}
