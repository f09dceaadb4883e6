/*
 * Payable component whose getters read price and quantity as strings from the inherited fields.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * 真正需要实际支付环节的组件
 */
public class RealPayComponent extends TradeComponent {

	
	public RealPayComponent(JSONObject data) {
		super(data);
	}

	public String getPrice() {
		return fields.getString("price");
	}

	public String getQuantity() {
		return fields.getString("quantity");
	}

	@Override
	public void setQuark(String quark) {
		this.data.put("quark", quark);
		this.fields.put("price", quark);
	}

	@Override
	public String toString() {
		return super.toString() + " - RealPayComponent [price=" + getPrice() + ", quantity=" + getQuantity() + "]";
	}

}
