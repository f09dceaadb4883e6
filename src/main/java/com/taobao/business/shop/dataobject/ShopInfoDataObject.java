package com.taobao.business.shop.dataobject;

/**
 * The shop facts the shop info API gives.
 */
public class ShopInfoDataObject {
    public String sellerId;
}
