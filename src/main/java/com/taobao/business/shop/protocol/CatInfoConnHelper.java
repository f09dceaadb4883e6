package com.taobao.business.shop.protocol;

/**
 * Request for the seller's item categories.
 */
public class CatInfoConnHelper extends ShopConnHelper {

    public CatInfoConnHelper() {
        super("mtop.shop.getCategory");
    }
}
