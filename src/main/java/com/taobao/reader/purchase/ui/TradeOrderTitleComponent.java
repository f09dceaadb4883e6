/*
 * Holds the ORDER component together with its ORDER_INFO and ORDER_PAY parts, as joined by the
 * order-title filter. The filter only puts this holder in the list when at least one of info or
 * pay is present. The factory shows it with TradeOrderInfoView.
 */
package com.taobao.reader.purchase.ui;

import com.alibaba.fastjson.JSONObject;

import unnamed.ComponentType;
import unnamed.ExtraComponent;
import unnamed.OrderPayComponent;
import unnamed.ShopGroupComponent;
import unnamed.TradeComponent;

public class TradeOrderTitleComponent extends TradeComponent {
	
	private ShopGroupComponent orderInfoComponent;
	private OrderPayComponent orderPayComponent;
	private ExtraComponent orderComponent;

	/**
	 * The SYNTHETIC type lets PurchaseViewFactory recognise this holder by its class.
	 */
	public TradeOrderTitleComponent(JSONObject jsonData) {
		type = ComponentType.SYNTHETIC;
	}

	public ShopGroupComponent getOrderInfoComponent() {
		return orderInfoComponent;
	}

	public void setOrderInfoComponent(ShopGroupComponent orderInfoComponent) {
		this.orderInfoComponent = orderInfoComponent;
	}

	public OrderPayComponent getOrderPayComponent() {
		return orderPayComponent;
	}

	public void setOrderPayComponent(OrderPayComponent orderPayComponent) {
		this.orderPayComponent = orderPayComponent;
	}

	public ExtraComponent getOrderComponent() {
		return orderComponent;
	}

	public void setOrderComponent(ExtraComponent orderComponent) {
		this.orderComponent = orderComponent;
	}
	
}
