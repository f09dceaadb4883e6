/*
 * Request object for mtop.trade.adjustBuildOrder, version 1.0, with two flags set true and feature
 * and params strings left null for callers to fill.
 */
package cyvolor.mtop.trade.adjustBuildOrder;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTradeAdjustBuildOrderRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.trade.adjustBuildOrder";
    public String VERSION  = "1.0";
    public boolean NEED_ECODE = true;
    public boolean NEED_SESSION = true;
    
    public String feature = null;
    public String params = null;

}
