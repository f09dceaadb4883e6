/*
 * Lets a request start without request properties by passing null for them to the base
 * startRequest; every other argument goes through unchanged.
 */
package com.taobao.business;

import android.app.Application;
import android.taobao.apirequest.ApiID;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * A remote business whose requests may also go without request properties.
 */
public class RemoteBusinessExt extends BaseRemoteBusiness {

    public RemoteBusinessExt(Application application) {
        super(application);
    }

    public ApiID startRequest(String baseUrl, Object listener, int requestType, IMTOPDataObject data,
                              Class<?> outClass, RequestMode mode) {
        // In the base, a null baseUrl falls back to the global gateway URL.
        return startRequest(baseUrl, null, listener, requestType, data, outClass, mode);
    }
}
