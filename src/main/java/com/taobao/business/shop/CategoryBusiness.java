/*
 * Fetches a seller's category info through BaseBusiness, sending only the seller id and caching
 * the result under the CategoryBusiness key.
 */
package com.taobao.business.shop;

import android.app.Application;
import android.taobao.common.i.DLConnectorHelper;
import android.taobao.util.Parameter;

import com.taobao.business.shop.protocol.CatInfoConnHelper;

public class CategoryBusiness extends BaseBusiness{

    public CategoryBusiness(Application context, String sellerid) {
        super(context,sellerid);
    }
    
    protected DLConnectorHelper createConnectHelp() {
        return new CatInfoConnHelper();
    }
    
    protected Parameter createParam() { 
        Parameter param = new Parameter();
        param.putParam("sellerId", this.mSellerId);
        return param;
    }

}
