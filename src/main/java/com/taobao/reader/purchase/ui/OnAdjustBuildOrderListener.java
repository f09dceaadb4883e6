/*
 * Declares one callback that receives a TradeComponent for order adjustment.
 */
package com.taobao.reader.purchase.ui;

import unnamed.TradeComponent;

public interface OnAdjustBuildOrderListener {
    void adjustBuildOrder(TradeComponent buyer);
}
