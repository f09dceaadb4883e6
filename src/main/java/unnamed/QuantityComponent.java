/*
 * Reads quantity limits from the inherited fields, where absent keys count as 0.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class QuantityComponent extends TradeComponent {
    public QuantityComponent(JSONObject data) {
        super(data);
    }

    public int getQuantity(){
        return fields.getIntValue("quantity");
    }

    public int getMaxQuantity(){
        int min = getMinQuantity();
        int max = fields.getIntValue("max");
        // Max never falls below min: with no "min" and a "max" of 0, both read as 1.
        if(max <= min){
            max = min;
        }
        return max;
    }

    public int getMinQuantity(){
        int min = fields.getIntValue("min");
        // A min of 0, including an absent key, becomes 1.
        if(min == 0){
            min = 1;
        }
        return min;
    }

    @Override
    public String toString() {
        return super.toString()+" - QuantityComponent [quantity="+getQuantity()+", max="+getMaxQuantity()+"]";
    }
}
