/*
 * Holds the ORDER_BOND, ORDER_INFO and ORDER_PAY parts gathered by the order-bond merge filter.
 * PurchaseViewFactory turns it into a TradeOrderBondView. A part absent from the parsed list
 * leaves its field null, so getters may return null.
 */
package com.taobao.reader.purchase.ui;

import com.alibaba.fastjson.JSONObject;

import unnamed.ComponentType;
import unnamed.OrderBondComponent;
import unnamed.OrderPayComponent;
import unnamed.ShopGroupComponent;
import unnamed.TradeComponent;

public class TradeOrderBondComponent extends TradeComponent {
	
	private ShopGroupComponent orderInfoComponent;
	private OrderPayComponent orderPayComponent;
	private OrderBondComponent orderBondComponent;
	

	/**
	 * The SYNTHETIC type sends the factory to its instanceof checks instead of its tag switch.
	 */
	public TradeOrderBondComponent(JSONObject jsonData) {
		type = ComponentType.SYNTHETIC;
	}

	public OrderBondComponent getOrderBondComponent() {
		return orderBondComponent;
	}

	public void setOrderBondComponent(OrderBondComponent orderBondComponent) {
		this.orderBondComponent = orderBondComponent;
	}

	public OrderPayComponent getOrderPayComponent() {
		return orderPayComponent;
	}

	public void setOrderPayComponent(OrderPayComponent orderPayComponent) {
		this.orderPayComponent = orderPayComponent;
	}

	public ShopGroupComponent getOrderInfoComponent() {
		return orderInfoComponent;
	}

	public void setOrderInfoComponent(ShopGroupComponent orderInfoComponent) {
		this.orderInfoComponent = orderInfoComponent;
	}

	

}
