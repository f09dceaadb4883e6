/*
 * Single-choice component over plain Option entries whose quark is the chosen option's price
 * string, or "0.00" when the id matches nothing or the price is blank.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class SelectComponent extends OptionComponent<Option> {

    public SelectComponent(JSONObject data) {
        super(data);
    }

    protected Option createOption(JSONObject data){
        return new Option(data);
    }

    @Override
    protected Option parseOption(JSONObject data){
        return createOption(data);
    }

    @Override
    protected String computePrice(String selectedId){
        Option option = findOption(selectedId);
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

    public Option findOption(String selectedId){
        // Linear scan in list order; the first option with an equal id wins, and null means no
        // match.
        for(Option option : options){
            if(option.getOptionId().equals(selectedId)){
                return option;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return super.toString()+" - SelectComponent [type="+type+", tag="+getTag()+", id="+getId()+", key="+getKey()+", title="+getTitle()+", selectedId="+getSelectedId()+", options="+options+"]";
    }
}
