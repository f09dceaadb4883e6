/*
 * Stand-in for the vendor's old API layer (android.taobao.apirequest.ApiResponse): reads an MTOP
 * answer, {"api":..,"v":..,"ret":["CODE::message"],"data":{...}} (see mtopsdk.mtop.intf.Mtop).
 */
package android.taobao.apirequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResponse {
    public boolean success;
    public String errCode;
    public String errInfo;
    public JSONObject data;

    public void parseResult(String result) throws Exception {
        JSONObject json = new JSONObject(result);
        JSONArray ret = json.optJSONArray("ret");
        String first = ret != null && ret.length() > 0 ? ret.getString(0) : "";
        int split = first.indexOf("::");
        errCode = split < 0 ? first : first.substring(0, split);
        errInfo = split < 0 ? "" : first.substring(split + 2);
        success = "SUCCESS".equals(errCode);
        data = json.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
    }
}
