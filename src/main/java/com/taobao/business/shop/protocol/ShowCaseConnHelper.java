package com.taobao.business.shop.protocol;

/**
 * Request for the seller's showcases.
 */
public class ShowCaseConnHelper extends ShopConnHelper {

    public ShowCaseConnHelper() {
        super("mtop.shop.getShowCase");
    }
}
