/*
 * Holds the ORDER_GROUP and ORDER_PAY parts joined by the order-group merge filter. The factory
 * shows it with TradeOrderGroupView. Either field may be null.
 */
package com.taobao.reader.purchase.ui;

import com.alibaba.fastjson.JSONObject;

import unnamed.ComponentType;
import unnamed.OrderGroupComponent;
import unnamed.OrderPayComponent;
import unnamed.TradeComponent;

public class TradeOrderGroupComponent extends TradeComponent {

	private OrderGroupComponent orderGroupComponent;
	private OrderPayComponent orderPayComponent;

	/**
	 * Marking the holder SYNTHETIC routes it by class in PurchaseViewFactory.
	 */
	public TradeOrderGroupComponent(JSONObject jsonData) {
		type = ComponentType.SYNTHETIC;
	}

	public OrderGroupComponent getOrderGroupComponent() {
		return orderGroupComponent;
	}

	public void setOrderGroupComponent(OrderGroupComponent orderGroupComponent) {
		this.orderGroupComponent = orderGroupComponent;
	}

	public OrderPayComponent getOrderPayComponent() {
		return orderPayComponent;
	}

	public void setOrderPayComponent(OrderPayComponent orderPayComponent) {
		this.orderPayComponent = orderPayComponent;
	}
	
	
	

}
