package com.taobao.business.shop.protocol;

/**
 * Request for a page of the goods of the seller's showcases.
 */
public class ShowCaseGoodConnHelper extends ShopListConnHelper {

    public ShowCaseGoodConnHelper() {
        super("mtop.shop.getShowCaseGoods");
    }
}
