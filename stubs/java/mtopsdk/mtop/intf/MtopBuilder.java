/*
 * Stand-in for the vendor MTOP SDK (mtopsdk.mtop.intf.MtopBuilder): sets up one call from a
 * request object (method, context, listener) and runs it through MtopProxy.
 */
package mtopsdk.mtop.intf;

import mtopsdk.mtop.MtopProxy;
import mtopsdk.mtop.common.ApiID;
import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopNetworkProp;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.MtopConvert;

public class MtopBuilder {

    private final MtopRequest request;
    private final MtopNetworkProp property = new MtopNetworkProp();
    private Object context;
    private MtopCallback.MtopFinishListener listener;

    public MtopBuilder(IMTOPDataObject requestDo, String ttid) {
        request = MtopConvert.inputDoToMtopRequest(requestDo);
        property.ttid = ttid;
    }

    public MtopBuilder reqMethod(MethodEnum method) {
        property.method = method;
        return this;
    }

    public MtopBuilder reqContext(Object context) {
        this.context = context;
        return this;
    }

    public MtopBuilder addListener(MtopCallback.MtopFinishListener listener) {
        this.listener = listener;
        return this;
    }

    public ApiID asyncRequest() {
        return new MtopProxy(request, property, context, listener).asyncApiCall();
    }

    public MtopResponse syncRequest() {
        return new MtopProxy(request, property, context, listener).syncApiCall();
    }
}
