/*
 * Option component whose choices are Address objects, built one per entry of the inherited
 * "options" array.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class AddressComponent extends OptionComponent<Address> {
    public AddressComponent(JSONObject data) {
        super(data);
    }

    protected Address createAddress(JSONObject data){
        return new Address(data);
    }

    @Override
    protected Address parseOption(JSONObject data){
        return createAddress(data);
    }

    @Override
    protected String computePrice(String selectedId) {
        // Picking an address never carries a price: every selection yields the same "0.00" quark.
        return "0.00";
    }

    @Override
    public String toString() {
        return super.toString()+" - AddressComponent [selectedId="+getSelectedId()+", options="+options+"]";
    }
}
