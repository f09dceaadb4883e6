/*
 * Read-only view of a bond quantity, returned as the raw string from the inherited fields, or null
 * when absent.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class OrderBondComponent extends TradeComponent {
    public OrderBondComponent(JSONObject data) {
        super(data);
    }

    public String getQuantity(){
        return fields.getString("quantity");
    }

    @Override
    public String toString() {
        return super.toString()+" - OrderBondComponent [quantity="+getQuantity()+"]";
    }
}
