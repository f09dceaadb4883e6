/*
 * Wraps one option JSON object; id, name and value are read from it on each call.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class Option {
    protected JSONObject data;

    public Option(JSONObject data){
        // Null data is rejected with IllegalStateException, so the getters need no check.
        if(data == null){
            throw new IllegalStateException();
        }
        this.data = data;
    }

    public String getOptionId(){
        return data.getString("optionId");
    }

    public String getName() {
        return data.getString("name");
    }

    public String getValue(){
        return data.getString("value");
    }

    public String getPrice(){
        // The price comes from the "value" key, the same text that getValue returns.
        return data.getString("value");
    }

    @Override
    public String toString() {
        return "[id="+getOptionId()+", name="+getName()+", value="+getValue()+"]";
    }
}
