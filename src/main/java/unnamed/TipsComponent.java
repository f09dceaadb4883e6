/*
 * Tip component that requires a "resource" value and maps its "tipsType" text to a TipsType, with
 * unknown text giving UNKOWN.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class TipsComponent extends TradeComponent {
    private TipsType tipsType;

    public TipsComponent(JSONObject data) {
        super(data);
        tipsType = TipsType.fromDesc(fields.getString("tipsType"));
        if(tipsType == null){
            throw new IllegalArgumentException();
        }
        // A missing resource fails construction with IllegalArgumentException.
        if(getResource() == null){
            throw new IllegalArgumentException();
        }
    }

    public TipsType getTipsType(){
        return tipsType;
    }

    public String getResource(){
        return fields.getString("resource");
    }
}
