package com.taobao.business.shop.protocol;

/**
 * Request for the seller's promotions.
 */
public class PromotionConnHelper extends ShopConnHelper {

    public PromotionConnHelper() {
        super("mtop.shop.getPromotion");
    }
}
