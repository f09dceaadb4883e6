/*
 * Wraps one table cell object and reads its "value" key on demand.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class TableCell {
    private JSONObject data;

    public TableCell(JSONObject data){
        this.data = data;
    }

    public String getValue(){
        return data.getString("value");
    }
}
