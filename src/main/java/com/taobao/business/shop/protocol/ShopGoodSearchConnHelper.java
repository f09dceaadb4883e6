package com.taobao.business.shop.protocol;

/**
 * Request for a page of the seller's goods found by keyword, category and price.
 */
public class ShopGoodSearchConnHelper extends ShopListConnHelper {

    public ShopGoodSearchConnHelper() {
        super("mtop.shop.searchGoods");
    }
}
