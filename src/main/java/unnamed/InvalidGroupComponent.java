/*
 * Trade component exposing only a title, read from its fields at call time and printed by
 * toString.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class InvalidGroupComponent extends TradeComponent {
    public InvalidGroupComponent(JSONObject data) {
        super(data);
    }

    public String getTitle(){
        return fields.getString("title");
    }

    @Override
    public String toString() {
        return super.toString()+" - InvalidGroupComponent [title="+getTitle()+"]";
    }
}
