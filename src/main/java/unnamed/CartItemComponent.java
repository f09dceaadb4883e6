/*
 * Read-only view of a cart line's identifiers and validity, with each value read from the
 * inherited fields at call time.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class CartItemComponent extends TradeComponent {
    public CartItemComponent(JSONObject data) {
        super(data);
    }

    public String getItemId() {
        return fields.getString("itemId");
    }

    public String getSkuId() {
        return fields.getString("skuId");
    }

    public String getCartId() {
        return fields.getString("cartId");
    }

    public boolean isValid(){
        // A missing "valid" key counts as valid, so only an explicit false marks the line invalid;
        // getBoolean gives null rather than false for an absent key.
        Boolean valid = fields.getBoolean("valid");
        return valid != null ? valid : true;
    }

    public String getReason(){
        return fields.getString("reason");
    }

    @Override
    public String toString() {
        return super.toString()+" - ItemComponent [itemId="+getItemId()+", skuId="+getSkuId()+", cartId="+getCartId()
                +", valid="+isValid()+"]";
    }
}
