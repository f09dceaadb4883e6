/*
 * Base for a single request: it checks that the config and its URL are present, throwing
 * InvalidParameterException otherwise. It then builds the RequestStatistics and Repeater that
 * share that same config. Fields are protected so subclasses such as RequestTask can drive the
 * request.
 */
package unnamed;

import android.os.Handler;

import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableObject;

import java.security.InvalidParameterException;

public class RequestSession
{

    protected Repeater forward;
    protected RequestConfig config;
    protected RequestStatistics statistics;

    public RequestSession(RequestConfig requestConfig, ParcelableObject parcelableObject, Handler handler, ParcelableNetworkListener networklistener)
    {
        if(requestConfig == null)
            throw new InvalidParameterException("request is null");
        if(requestConfig.getUrl() == null)
            throw new InvalidParameterException("url is null");
        config = requestConfig;
        statistics = new RequestStatistics(requestConfig);
        forward = new Repeater(parcelableObject, handler, networklistener, requestConfig);
    }
}
