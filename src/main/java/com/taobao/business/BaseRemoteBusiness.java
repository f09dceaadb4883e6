package com.taobao.business;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.MTOPConnectorHelper;
import android.taobao.common.SDKConfig;

import com.taobao.business.interfaces.RequestListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Base of the MTOP business requests: each request object is sent in the background and the
 * answer parsed into the given response class; a listener that is a RequestListener is told on
 * the main thread.
 */
public class BaseRemoteBusiness {

    /** How the requests of one business run. */
    public enum RequestMode {
        /** Side by side with the business's other requests. */
        PARALLEL
    }

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    /** The gateway the requests go to. */
    protected final String BASE_URL = SDKConfig.getInstance().getGlobalBaseUrl();

    protected Application mApplication;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public BaseRemoteBusiness(Application application) {
        mApplication = application;
    }

    public ApiID startRequest(String baseUrl, ApiProperty apiProperty, final Object listener, int requestType,
                              IMTOPDataObject data, Class<?> outClass, RequestMode mode) {
        final MTOPConnectorHelper helper = new MTOPConnectorHelper(outClass, baseUrl != null ? baseUrl : BASE_URL);
        helper.setInputObj(data);
        final ApiProperty property = apiProperty;
        Future<?> future = sExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final Object result = ApiRequestMgr.getInstance().syncConnect(helper, property);
                if (listener instanceof RequestListener) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result instanceof ApiResult && ((ApiResult) result).isApiSuccess()) {
                                ((RequestListener) listener).onResponseArrived();
                            } else {
                                ((RequestListener) listener).onError(result == null ? "TIME_OUT" : "FAILED",
                                        "request failed");
                            }
                        }
                    });
                }
            }
        });
        return new ApiID(future);
    }
}
