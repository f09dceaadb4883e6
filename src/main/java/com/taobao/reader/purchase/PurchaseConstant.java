/*
 * Holds the message code that signals a successful purchase.
 */
package com.taobao.reader.purchase;

public class PurchaseConstant {

    public static final int MSG_PURCHASE_SUCCESS = 3;
}
