/*
 * Request object for mtop.trade.createOrder, version 3.0, with two flags set true; orderMarker,
 * feature and params start null for the caller to fill.
 */
package cyvolor.mtop.trade.createOrder;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTradeCreateOrderRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.trade.createOrder";
    public String VERSION  = "3.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;
    
    public String orderMarker = null;
    public String feature = null;
    public String params = null;
}
