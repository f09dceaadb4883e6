/*
 * Read-only view of a label's value and url, both read from the inherited fields on each call and
 * null when absent.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class LabelComponent extends TradeComponent {

    public LabelComponent(JSONObject data) {
        super(data);
    }

    public String getValue(){
        return fields.getString("value");
    }

    public String getUrl(){
        return fields.getString("url");
    }

    @Override
    public String toString() {
        return super.toString()+" - LabelComponent [value="+getValue()+" url="+getUrl()+"]";
    }
}
