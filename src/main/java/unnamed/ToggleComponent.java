/*
 * On/off component whose quark is its "value" while checked and "0.00" otherwise; reload
 * recomputes the quark from the stored "checked" flag.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class ToggleComponent extends TradeComponent {

    public ToggleComponent(JSONObject data) {
        super(data);
    }

    @Override
    public void reload(JSONObject data) {
        super.reload(data);
        setQuark(computeQuark(isChecked()));
    }

    public void setChecked(Boolean checked){
        String oldQuark = getQuark();
        String newQuark = computeQuark(checked);
        // The new quark is checked first; only an accepted value stores "checked", sets the quark,
        // registers with FormEngine and notifies, while a rejected one restores the quark read
        // before the call.
        if(isValidQuark(this, newQuark)){
            fields.put("checked", checked);
            setQuark(newQuark);
            FormEngine.getInstance().addComponent(this);
            postSetNotification();
        }else{
            setQuark(oldQuark);
        }
    }

    private String computeQuark(Boolean checked){
        String quark;
        if(checked){
            quark = fields.getString("value");
            // A checked toggle with no "value", or an empty one, is priced "0.00".
            if(quark == null || quark.isEmpty()){
                quark = "0.00";
            }
        }else{
            quark = "0.00";
        }
        return quark;
    }

    public String getName(){
        return fields.getString("name");
    }

    public boolean isChecked(){
        return fields.getBooleanValue("checked");
    }

    @Override
    public JSONObject convertToFinalSubmitData() {
        // Removing name and url changes this component's fields, so getName returns null after
        // conversion.
        fields.remove("name");
        fields.remove("url");
        return super.convertToFinalSubmitData();
    }

    @Override
    public String toString() {
        return super.toString()+" - ToggleComponent [name=" + getName() +", checked="+ isChecked()+"]";
    }
}
