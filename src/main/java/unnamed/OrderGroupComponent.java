/*
 * Trade component exposing a group title, read from the inherited fields on each call and printed
 * by toString.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class OrderGroupComponent extends TradeComponent {
    public OrderGroupComponent(JSONObject data) {
        super(data);
    }

    public String getTitle(){
        return fields.getString("title");
    }

    @Override
    public String toString() {
        return super.toString()+" - OrderGroupComponent [title="+getTitle()+"]";
    }
}
