/*
 * Fetches a seller's promotions through BaseBusiness, always asking for a count of "4", and caches
 * the result under the PromotionBusiness key.
 */
package com.taobao.business.shop;

import android.app.Application;
import android.taobao.common.i.DLConnectorHelper;
import android.taobao.util.Parameter;

import com.taobao.business.shop.protocol.PromotionConnHelper;

public class PromotionBusiness extends BaseBusiness {

    public PromotionBusiness(Application context, String sellerId) {
        super(context, sellerId);
    }

    protected DLConnectorHelper createConnectHelp() {
        return new PromotionConnHelper();
    }
    
    protected Parameter createParam() { 
        Parameter param = new Parameter();
        param.putParam("sellerId", this.mSellerId);
        param.putParam("count","4");
        return param;
    }
}
