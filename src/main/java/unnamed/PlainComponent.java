/*
 * Component with nothing of its own beyond passing JSON data to TradeComponent.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * 普通组件，不具备任何特殊属性或功能
 */
public class PlainComponent extends TradeComponent {

	public PlainComponent(JSONObject data) {
		super(data);
	}

}
