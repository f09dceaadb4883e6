/*
 * Stand-in for the vendor MTOP SDK (mtopsdk.mtop.common.MtopNetworkProp): the network settings of
 * one call: HTTP method and ttid.
 */
package mtopsdk.mtop.common;

import java.io.Serializable;

import mtopsdk.mtop.domain.MethodEnum;

public class MtopNetworkProp implements Serializable {

    private static final long serialVersionUID = 1L;

    public MethodEnum method = MethodEnum.GET;
    public String ttid;
}
