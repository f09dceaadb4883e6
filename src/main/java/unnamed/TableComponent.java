/*
 * Exposes the "meta" array as a grid: each element is a row array, and each row element is a cell
 * object.
 */
package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class TableComponent extends TradeComponent {
    private JSONArray meta;

    public TableComponent(JSONObject data) {
        super(data);
        meta = fields.getJSONArray("meta");
        // A missing "meta" array throws IllegalStateException at construction.
        if(meta == null){
            throw new IllegalStateException();
        }
    }

    public int getColumnCount(int row){
        if(row >= getRowCount()){
            return 0;
        }
        JSONArray rowArray = (JSONArray) meta.get(row);
        return rowArray.size();
    }

    public int getRowCount(){
        return meta.size();
    }

    public TableCell getCell(int row, int col){
        // A row or column past the end yields null; each call wraps the cell in a new TableCell.
        if(row >= getRowCount() || col >= getColumnCount(row)){
            return null;
        }
        JSONArray rowArray = (JSONArray) meta.get(row);
        return new TableCell((JSONObject) rowArray.get(col));
    }
}
