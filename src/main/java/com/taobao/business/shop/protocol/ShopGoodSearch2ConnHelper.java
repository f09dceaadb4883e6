package com.taobao.business.shop.protocol;

/**
 * Request for a page of the seller's goods named by item ids.
 */
public class ShopGoodSearch2ConnHelper extends ShopListConnHelper {

    public ShopGoodSearch2ConnHelper() {
        super("mtop.shop.getGoodsByIds");
    }
}
