/*
 * Base of the shop API requests. A subclass gives the API name, and a caller may set a Parameter.
 * Each getApiUrl call builds a new request from the name, version 1.0 and every parameter as a
 * data parameter. syncPaser wraps the answer in a ResponseObject. Subclasses change only how the
 * answer's data object becomes parsedData, by overriding parseData.
 */
package com.taobao.business.shop.protocol;

import android.taobao.apirequest.ApiResponse;
import android.taobao.apirequest.TaoApiRequest;
import android.taobao.common.SDKConfig;
import android.taobao.common.i.DLConnectorHelper;
import android.taobao.util.Parameter;
import android.taobao.util.TaoLog;

import com.taobao.business.shop.dataobject.ResponseObject;

import java.util.Map;

import org.json.JSONObject;

/**
 * A shop API request: the parameters set on it are the API's data parameters; the answer becomes a
 * ResponseObject whose parsedData is made by parseData (by default the answer's data object).
 */
public abstract class ShopConnHelper implements DLConnectorHelper {
    private static final String TAG = "Shop.ConnHelper";

    private final String api;
    /**
     * Stays null until setParam is called; the URL is built from whatever it holds when getApiUrl
     * runs.
     */
    private Parameter param;

    protected ShopConnHelper(String api) {
        this.api = api;
    }

    @Override
    public void setParam(Parameter parameter) {
        this.param = parameter;
    }

    @Override
    public String getApiUrl() {
        TaoApiRequest request = new TaoApiRequest();
        request.addParams("api", api);
        request.addParams("v", "1.0");
        // Without a Parameter the URL carries only api and v.
        if (param != null) {
            for (Map.Entry<String, String> entry : param.getParams().entrySet()) {
                request.addDataParam(entry.getKey(), entry.getValue());
            }
        }
        return request.generalRequestUrl(SDKConfig.getInstance().getGlobalBaseUrl());
    }

    @Override
    public Object syncPaser(byte[] data) {
        ResponseObject result = new ResponseObject();
        try {
            result.orginData = new ApiResponse();
            result.orginData.parseResult(new String(data, "UTF-8"));
            // parseData runs on the answer's data object, so a subclass's parse failure is caught
            // here too.
            result.parsedData = parseData(result.orginData.data);
        } catch (Exception e) {
            // Any failure in decoding, parsing or parseData is logged and sets hasException.
            // parsedData then stays null, and orginData holds whatever had been read before the
            // failure.
            TaoLog.Loge(TAG, api + " answer unreadable: " + e);
            result.hasException = true;
        }
        return result;
    }

    /**
     * By default the data object is returned unchanged, null included.
     */
    protected Object parseData(JSONObject data) throws Exception {
        return data;
    }
}
