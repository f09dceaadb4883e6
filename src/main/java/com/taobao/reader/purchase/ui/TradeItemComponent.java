/*
 * Holds the ITEM, ITEM_INFO and ITEM_PAY parts gathered by the item merge filter, so one view can
 * show them together. Any part missing from the list stays null.
 */
package com.taobao.reader.purchase.ui;

import com.alibaba.fastjson.JSONObject;

import unnamed.CartItemComponent;
import unnamed.ComponentType;
import unnamed.ItemDetailComponent;
import unnamed.ItemPayComponent;
import unnamed.TradeComponent;

public class TradeItemComponent extends TradeComponent{
	
	private CartItemComponent itemComponent;
	private ItemDetailComponent itemInfoComponent;
	private ItemPayComponent itemPayComponent;
	/**
	 * Setting type to SYNTHETIC is what makes PurchaseViewFactory pick TradeItemView for this
	 * object by its class.
	 */
	public TradeItemComponent(JSONObject jsonData) {
		type = ComponentType.SYNTHETIC;
	}
	
	public CartItemComponent getItemComponent() {
		return itemComponent;
	}
	public void setItemComponent(CartItemComponent itemComponent) {
		this.itemComponent = itemComponent;
	}
	public ItemDetailComponent getItemInfoComponent() {
		return itemInfoComponent;
	}
	public void setItemInfoComponent(ItemDetailComponent itemInfoComponent) {
		this.itemInfoComponent = itemInfoComponent;
	}
	public ItemPayComponent getItemPayComponent() {
		return itemPayComponent;
	}
	public void setItemPayComponent(ItemPayComponent itemPayComponent) {
		this.itemPayComponent = itemPayComponent;
	}
	
	

}
