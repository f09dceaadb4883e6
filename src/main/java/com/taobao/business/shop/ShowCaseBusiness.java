/*
 * Fetches a seller's showcase list through BaseBusiness, sending only the seller id and caching
 * the result under the ShowCaseBusiness key.
 */
package com.taobao.business.shop;

import android.app.Application;
import android.taobao.common.i.DLConnectorHelper;
import android.taobao.util.Parameter;

import com.taobao.business.shop.protocol.ShowCaseConnHelper;

public class ShowCaseBusiness extends BaseBusiness {

    public ShowCaseBusiness(Application context, String sellerid) {
        super(context, sellerid);
    }
    
    protected DLConnectorHelper createConnectHelp() {
        return new ShowCaseConnHelper();
    }
    
    protected Parameter createParam() { 
        Parameter param = new Parameter();
        param.putParam("sellerId", this.mSellerId);
        return param;
    }

}
