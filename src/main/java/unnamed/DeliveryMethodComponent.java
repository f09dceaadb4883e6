/*
 * Single-choice component over DatePickerOption entries whose quark is the chosen option's price,
 * with a blank or missing price and an unknown id both priced "0.00".
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class DeliveryMethodComponent extends OptionComponent<DatePickerOption> {

    public DeliveryMethodComponent(JSONObject data) {
        super(data);
    }

    protected DatePickerOption createMethod(JSONObject data) throws Exception{
        return new DatePickerOption(data);
    }

    @Override
    protected DatePickerOption parseOption(JSONObject data) throws Exception {
        return createMethod(data);
    }

    @Override
    protected String computePrice(String selectedId) {
        DatePickerOption option = findOption(selectedId);
        String price;
        if(option == null){
            price = "0.00";
        }else{
            price = option.getPrice();
            if(price == null || price.isEmpty()){
                price = "0.00";
            }
        }
        return price;
    }

    public DatePickerOption findOption(String selectedId){
        // Linear search by option id; returns the first match, or null when nothing matches.
        for(DatePickerOption option : options){
            if(option.getOptionId().equals(selectedId)){
                return option;
            }
        }
        return null;
    }

    @Override
    public JSONObject convertToFinalSubmitData() {
        // Removing "title" changes this component's own fields, so getTitle returns null after any
        // submit conversion; the removal happens before the parent builds its result.
        fields.remove("title");
        return super.convertToFinalSubmitData();
    }

    @Override
    public String toString() {
        return super.toString()+" - DeliveryMethodComponent [title="+getTitle()+", selectedId="+getSelectedId()+", options="+getOptions()+"]";
    }
}
