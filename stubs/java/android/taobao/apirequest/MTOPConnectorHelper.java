/*
 * Stand-in for the vendor's old API layer (android.taobao.apirequest.MTOPConnectorHelper): an MTOP
 * request built from a request object (as the MTOP client does, MtopConvert), answered as an
 * ApiResult whose data is the response class given.
 */
package android.taobao.apirequest;

import android.taobao.common.SDKConfig;
import android.taobao.common.i.DLConnectorHelper;
import android.taobao.util.Parameter;

import java.util.Map;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.MtopConvert;

public class MTOPConnectorHelper implements DLConnectorHelper {

    protected final Class<?> outClass;
    protected final String baseUrl;
    protected IMTOPDataObject inputObj;
    protected Parameter param;

    public MTOPConnectorHelper(Class<?> outClass) {
        this(outClass, SDKConfig.getInstance().getGlobalBaseUrl());
    }

    public MTOPConnectorHelper(Class<?> outClass, String baseUrl) {
        this.outClass = outClass;
        this.baseUrl = baseUrl;
    }

    public void setInputObj(IMTOPDataObject inputObj) {
        this.inputObj = inputObj;
    }

    /** Parameters sent beside the request object's own (e.g. paging). */
    @Override
    public void setParam(Parameter parameter) {
        this.param = parameter;
    }

    @Override
    public String getApiUrl() {
        MtopRequest request = MtopConvert.inputDoToMtopRequest(inputObj);
        TaoApiRequest apiRequest = new TaoApiRequest();
        apiRequest.addParams("api", request.getApiName());
        apiRequest.addParams("v", request.getVersion());
        for (Map.Entry<String, String> entry : request.getDataParams().entrySet()) {
            apiRequest.addDataParam(entry.getKey(), entry.getValue());
        }
        if (param != null) {
            for (Map.Entry<String, String> entry : param.getParams().entrySet()) {
                apiRequest.addDataParam(entry.getKey(), entry.getValue());
            }
        }
        return apiRequest.generalRequestUrl(baseUrl);
    }

    @Override
    public Object syncPaser(byte[] data) {
        return parse(data);
    }

    protected ApiResult parse(byte[] data) {
        MtopResponse response = new MtopResponse(null, null, null, null);
        response.parse(200, data);
        return new ApiResult(response, MtopConvert.jsonToOutputDO(data, outClass));
    }
}
