/*
 * Read-only view of an item's title, picture, price and SKU description, all taken from the
 * inherited fields at call time.
 */
package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ItemDetailComponent extends TradeComponent {
    public ItemDetailComponent(JSONObject data) {
        super(data);
    }

    public String getTitle() {
        return fields.getString("title");
    }

    public String getPic() {
        return fields.getString("pic");
    }

    /**
     * Joins the "skuInfo" entries as name:value pairs separated by commas, so Color/Red,
     * Size/empty and Size/L give "Color:Red,Size:L"; entries with a null or empty name or value
     * are skipped, and null comes back only when the array itself is absent.
     */
    public String getSkuInfo() {
        JSONArray skuInfoArray = fields.getJSONArray("skuInfo");
        if(skuInfoArray == null){
            return null;
        }
        String skuInfo;

        StringBuilder skuInfoSB = new StringBuilder();
        // Any failure, such as an element that is not an object, ends the loop, and the text built
        // so far is returned.
        try{
            int size = skuInfoArray.size();
            for(int i=0; i<size; i++){
                JSONObject skuItem = (JSONObject) skuInfoArray.get(i);
                String name = skuItem.getString("name");
                String value = skuItem.getString("value");
                if (name == null || value == null || name.isEmpty() || value.isEmpty()){
                    continue;
                }
                if (skuInfoSB.length() != 0){
                    skuInfoSB.append(",");
                }
                skuInfoSB.append(name);
                skuInfoSB.append(":");
                skuInfoSB.append(value);
            }
        }catch(Throwable t){
        }
        skuInfo = skuInfoSB.toString();
        return skuInfo;
    }

    public String getPrice() {
        return fields.getString("price");
    }

    @Override
    public String toString() {
        return super.toString()+" - ItemComponent [title="+getTitle()+", pic="+getPic()+", skuInfo="+getSkuInfo()
                +", price="+getPrice()+"]";
    }
}
