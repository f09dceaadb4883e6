/*
 * Runs a request to completion on the calling thread and can be submitted to an executor as a
 * Callable. execute calls ConnectionHelper.performRequest in a loop and follows redirects up to
 * the config's default retry count. Retries of a failed attempt are governed by shouldRetry. It
 * then sends one finish event to the statistics and then to the Repeater, and returns the final
 * code, body and headers.
 */
package unnamed;

import android.os.Handler;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableObject;

import java.util.concurrent.Callable;

public class RequestTask extends RequestSession
    implements Callable
{

    public RequestTask(RequestConfig requestConfig, ParcelableObject parcelableObject, Handler handler, ParcelableNetworkListener networklistener)
    {
        super(requestConfig, parcelableObject, handler, networklistener);
    }

    public Object call()
        throws Exception
    {
        return executeForResult();
    }

    public NetworkResponse execute()
    {
        boolean isNeedRetry = false;
        RequestResult result;
        do
        {
            isNeedRetry = false;
            result = ConnectionHelper.performRequest(config, forward, statistics);
            // A redirect counts against getDefaultRetryTimes; once that limit is reached the loop
            // ends and the last 3xx result is returned with null data.
            if(config.isRedirectAllowed() && result.isNeedRedirect() && config.getRedirectTimes() < config.getDefaultRetryTimes())
            {
                config.setRedirectTimes(1 + config.getRedirectTimes());
                isNeedRetry = true;
            }
            // A redirect decision wins in the same round, so a result needing both only counts as
            // a redirect.
            if(!isNeedRetry && result.isNeedRetry())
            {
                if(config.shouldRetry())
                {
                    isNeedRetry = true;
                    config.setRetryTimes(1 + config.getRetryTimes());
                }
                // The recorded retry count is updated even when shouldRetry refuses another
                // attempt.
                if(statistics.getStatisticData() != null)
                    statistics.getStatisticData().retryTime = config.getRetryTimes();
            }
        } while(isNeedRetry);
        // An interrupted thread overrides whatever code the last attempt produced with -5.
        if(Thread.currentThread().isInterrupted())
            result.setResponseCode(-5);
        // The statistics see the finish event before the Repeater, so listeners receive completed
        // statistics.
        DefaultFinishEvent event = new DefaultFinishEvent(result.getResponseCode(), statistics.getStatisticData());
        statistics.onFinish(event);
        forward.onFinish(event);
        NetworkResponse rlt = new NetworkResponse(result.getResponseCode(), result.getData(), result.getHeaders());
        rlt.setStatisticData(statistics.getStatisticData());
        return rlt;
    }

    public Response executeForResult()
        throws Exception
    {
        return execute();
    }
}
