/*
 * Callbacks the purchase view sends to its host: page turn, order adjustment, delivery change and
 * purchase.
 */
package com.taobao.reader.purchase.ui;

public interface OnPurchaseViewCallBackListener {
    void turnPage(int page);// 操作翻页动作

    void adjustBuildOrder(String paramsJson);// 需要调用下单接口

    void needChangeDeliveryInfo();// 需要更改收货人信息

    void purchaseOrder();// 购买订单

}
