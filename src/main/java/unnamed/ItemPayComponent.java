/*
 * Read-only view of an item's price, after-promotion price and quantity, each returned as the raw
 * string stored in the inherited fields, or null when the key is absent.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class ItemPayComponent extends TradeComponent {
    public ItemPayComponent(JSONObject data) {
        super(data);
    }

    public String getPrice() {
        return fields.getString("price");
    }

    public String getAfterPromotionPrice(){
        return fields.getString("afterPromotionPrice");
    }

    public String getQuantity() {
        return fields.getString("quantity");
    }

    @Override
    public String toString() {
        return super.toString()+" - ItemPayComponent [price="+getPrice()+", quantity="+getQuantity()+"]";
    }
}
