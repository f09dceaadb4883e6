/*
 * Placeholder component; it only hands its JSON data to TradeComponent.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * 占位符组件
 */
public class BlankComponent extends TradeComponent {

	public BlankComponent(JSONObject data) {
		super(data);
	}

}
