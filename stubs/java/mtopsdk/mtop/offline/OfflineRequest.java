/*
 * Stand-in for the vendor MTOP SDK (mtopsdk.mtop.offline.OfflineRequest): the serializable form of
 * a call queued while offline, replayed as a new MtopProxy.
 */
package mtopsdk.mtop.offline;

import java.io.Serializable;

import mtopsdk.mtop.MtopProxy;
import mtopsdk.mtop.common.MtopNetworkProp;
import mtopsdk.mtop.domain.MtopRequest;

public class OfflineRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MtopRequest mtopRequest;
    private final MtopNetworkProp property;

    public OfflineRequest(MtopProxy proxy) {
        mtopRequest = proxy.getMtopRequest();
        property = proxy.getProperty();
    }

    public MtopProxy getMtopProxy() {
        return new MtopProxy(mtopRequest, property, null, null);
    }
}
