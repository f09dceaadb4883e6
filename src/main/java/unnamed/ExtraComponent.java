/*
 * A trade component that adds nothing to the inherited behaviour.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class ExtraComponent extends TradeComponent {
    public ExtraComponent(JSONObject data) {
        super(data);
    }
}
