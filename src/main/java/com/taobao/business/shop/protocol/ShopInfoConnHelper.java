package com.taobao.business.shop.protocol;

import com.taobao.business.shop.dataobject.ShopInfoDataObject;

import org.json.JSONObject;

/**
 * Request for a shop's facts, by seller, shop id or seller nick.
 */
public class ShopInfoConnHelper extends ShopConnHelper {

    public ShopInfoConnHelper() {
        super("mtop.shop.getShopInfo");
    }

    @Override
    protected Object parseData(JSONObject data) {
        ShopInfoDataObject shopInfo = new ShopInfoDataObject();
        shopInfo.sellerId = data.optString("sellerId", null);
        return shopInfo;
    }
}
