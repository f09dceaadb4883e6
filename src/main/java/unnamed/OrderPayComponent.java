/*
 * Order total view whose price field tracks the quark.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class OrderPayComponent extends TradeComponent {
    public OrderPayComponent(JSONObject data) {
        super(data);
    }

    public String getPrice() {
        return fields.getString("price");
    }

    public String getQuantity() {
        return fields.getString("quantity");
    }

    @Override
    public void setQuark(String quark){
        data.put("quark", quark);
        fields.put("price", quark);
    }

    @Override
    public String toString() {
        return super.toString()+" - OrderPayComponent [price="+getPrice()+", quantity="+getQuantity()+"]";
    }
}
