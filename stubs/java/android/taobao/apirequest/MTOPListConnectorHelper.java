/*
 * Stand-in for the vendor's old API layer (android.taobao.apirequest.MTOPListConnectorHelper): an
 * MTOP list request answered as one PageDataObject: the items are the entries of the data's list
 * key (each item's data the entry as org.json JSONObject), the total is the data's total key.
 */
package android.taobao.apirequest;

import android.taobao.common.dataobject.ItemDataObject;
import android.taobao.common.dataobject.PageDataObject;
import android.taobao.util.Parameter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import mtopsdk.mtop.domain.MtopResponse;

public class MTOPListConnectorHelper extends MTOPConnectorHelper {

    private Parameter excludeDataParam;
    private String totalNumKey;
    private String dataListKey;

    public MTOPListConnectorHelper(Class<?> outClass, String baseUrl) {
        super(outClass, baseUrl);
    }

    /** Parameters sent outside the request object, such as the session. */
    public void setExcludeDataParam(Parameter excludeDataParam) {
        this.excludeDataParam = excludeDataParam;
    }

    public void setTotalNumKey(String totalNumKey) {
        this.totalNumKey = totalNumKey;
    }

    public void setDataListKey(String dataListKey) {
        this.dataListKey = dataListKey;
    }

    public void updateSid(String sid) {
        if (excludeDataParam == null) {
            excludeDataParam = new Parameter();
        }
        excludeDataParam.putParam("sid", sid);
    }

    @Override
    public String getApiUrl() {
        StringBuilder url = new StringBuilder(super.getApiUrl());
        if (excludeDataParam != null) {
            try {
                for (Map.Entry<String, String> entry : excludeDataParam.getParams().entrySet()) {
                    if (entry.getValue() != null) {
                        url.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return url.toString();
    }

    @Override
    public Object syncPaser(byte[] data) {
        PageDataObject page = new PageDataObject();
        page.result = parse(data);
        MtopResponse response = new MtopResponse(null, null, null, null);
        response.parse(200, data);
        page.errorCode = response.getRetCode();
        page.errStr = response.getRetMsg();
        JSONObject json = response.getDataJsonObject();
        if (json != null) {
            page.totalnum = totalNumKey == null ? 0 : json.optInt(totalNumKey);
            JSONArray list = dataListKey == null ? null : json.optJSONArray(dataListKey);
            if (list != null) {
                page.data = new ItemDataObject[list.length()];
                for (int i = 0; i < list.length(); i++) {
                    page.data[i] = new ItemDataObject();
                    page.data[i].setData(list.opt(i));
                }
            }
        }
        return page;
    }
}
