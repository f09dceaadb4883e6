package com.taobao.business.shop.protocol;

/**
 * Request for applying for a shop coupon.
 */
public class CouponApplyConnHelper extends ShopConnHelper {

    public CouponApplyConnHelper() {
        super("mtop.shop.applyCoupon");
    }
}
