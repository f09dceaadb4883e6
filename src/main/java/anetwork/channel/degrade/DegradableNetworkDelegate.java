/*
 * Routes each request to one of two stubs, an HTTP delegate and an ANetworkDelegate used as the
 * SPDY path, and falls back to a lower path when SPDY or SPDY-SSL fails. sendAsync asks
 * DegradeManager which path to start on. A SPDY request is wrapped in a DegradableListener whose
 * onDegrade starts a retry on a lower path and swaps that retry into the FutureResult already
 * handed to the caller. Retries use HttpRetryListener, which refuses any further degrade and can
 * record recovery from a successful header. Cancellation and message listeners go only to the SPDY
 * stub.
 */
package anetwork.channel.degrade;

import android.content.Context;
import android.os.RemoteException;
import android.webkit.URLUtil;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableFuture;
import anetwork.channel.aidl.ParcelableHeader;
import anetwork.channel.aidl.ParcelableMsgListener;
import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableObject;
import anetwork.channel.aidl.ParcelableRequest;
import anetwork.channel.aidl.RemoteNetwork;
import anetwork.channel.aidl.adapter.ParcelableFutureResponse;
import anetwork.channel.anet.ANetworkDelegate;
import anetwork.channel.http.HttpNetworkDelegate;

import mtopsdk.common.util.TBSdkLog;

import unnamed.DegradeManager;
import unnamed.EncryptionMode;
import unnamed.FutureResult;
import unnamed.UtAdapterUtil;

/**
 * 可降级的网络请求：SPDY(-SSL) 请求失败时降级到 SPDY 或 HTTP
 */
public class DegradableNetworkDelegate extends RemoteNetwork.Stub {
    int index = 0;
    /**
     * Slot 0 holds the HTTP stub and slot 1 the SPDY stub. getHttpDelegate and getSpdyDelegate
     * depend on this order.
     */
    RemoteNetwork.Stub[] delegates = new RemoteNetwork.Stub[2];


    public DegradableNetworkDelegate(Context context) {
        this.delegates[0] = new HttpNetworkDelegate(context);
        this.delegates[1] = new ANetworkDelegate(context);
    }


    @Override
    public NetworkResponse sendSync(ParcelableRequest request) {
        NetworkResponse response = null;
        // The synchronous path is the asynchronous one with no listener, followed by a wait of up
        // to 20000 on the future.
        ParcelableFuture result = sendAsync(request, null);
        try {
            response = result.get(20000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public ParcelableFuture sendAsync(ParcelableRequest request, ParcelableNetworkListener listener) {
        TBSdkLog.i("ANet.DegradableNetwork", "[asyncSend]1.4.3_SNAP_SHOT");
        ParcelableFuture result = null;

        boolean isSsl = false;

        // Only a callback reporting SSL_0_RTT makes this an SSL request. Any other mode, a missing
        // callback or a callback that throws all count as plain.
        if (null != request.getParcelableSslCallback()) { // SSL Enable
            try {
                if (EncryptionMode.SSL_0_RTT.getValue() == request.getParcelableSslCallback().getSslMode()) {
                    isSsl = true;
                } else {
                    isSsl = false;
                }
            } catch (Throwable e) {
                TBSdkLog.e("ANet.DegradableNetwork", "getParcelableSslCallback failed:", e);
            }
        }

        // The HTTP degrade is checked first. Once it applies to the URL, the SPDY-SSL state is not
        // consulted.
        if (DegradeManager.shouldDegradeToHttp(request.getURL(), isSsl) // try to degrage to HTTP
        ) {
            TBSdkLog.i("ANet.DegradableNetwork", "SPDY to HTTP");

            result = sendByHttp(request, listener);

        } else if (DegradeManager.shouldDegradeSpdySsl(request.getURL(), isSsl)) {
            boolean isHttpsRequest = URLUtil.isHttpsUrl(request.getURL().toString());
            // An https URL cannot fall back from SPDY-SSL. The caller at once gets an empty future
            // and a finish event with code -13, and the case is reported as an event.
            if (isHttpsRequest) {
                TBSdkLog.e("ANet.DegradableNetwork", "https schema SPDY-SSL请求失败，不再降级，直接报网络错误。");
                result = new ParcelableFutureResponse(null);
                if (null != listener) {
                    try {
                        listener.onFinished(new DefaultFinishEvent(-13), null);
                    } catch (Throwable e) {

                        e.printStackTrace();
                    }
                }
                this.reportException("SPDY SSL Degrade:return -13,Fouce HTTPS", "url=" + request.getURL());
                return result;
            }

            TBSdkLog.i("ANet.DegradableNetwork", "SPDY-SSL to HTTP");
            if (null != request.getParcelableSslCallback()) {
                // 清楚SSL模式
                try {
                    // Clearing the mode lets the request go out without SSL. A failure here is
                    // only logged.
                    request.clearSslMode();
                } catch (Throwable e) {
                    TBSdkLog.e("ANet.DegradableNetwork", "getParcelableSslCallback failed:", e);
                }
            }

            // The HTTP check is repeated with isSsl false, because the request is now plain and
            // may itself be degraded to HTTP.
            if (!DegradeManager.shouldDegradeToHttp(request.getURL(), false)) {
                result = sendBySpdy(request, listener, false);
            } else {
                result = sendByHttp(request, listener);
            }

        } else {
            result = sendBySpdy(request, listener, isSsl);
        }
        return result;
    }

    private void reportException(String msg, String arg) {

        try {
            // Reporting is best effort: any error from committing the event is swallowed, so it
            // cannot affect the request.
            UtAdapterUtil.commitEvent("Page_Net_Exception", 65114, 223, msg, arg, null);
        } catch (Throwable t) {//ignore the throwable
            
        }
        
    }

    private ParcelableFuture sendByHttp(ParcelableRequest request, ParcelableNetworkListener listener) {
        TBSdkLog.i("ANet.DegradableNetwork", "NetworkType=HTTP");
        ParcelableFuture result = null;
        // A failing HTTP send leaves the result null, and the caller of sendAsync receives that
        // null as is.
        try {
            result = this.getHttpDelegate().sendAsync(request, listener);
        } catch (Throwable e) {
            TBSdkLog.e("ANet.DegradableNetwork", "http asyncSend failed:", e);
        }
        return result;
    }

    private FutureResult sendBySpdy(final ParcelableRequest request, final ParcelableNetworkListener listener,
                                     final boolean isSSlReq) {
        if (TBSdkLog.isPrintLog()) {
            TBSdkLog.i("ANet.DegradableNetwork", "NetworkType=SPDY; isSsl=" + isSSlReq);
        }
        // This FutureResult is returned at once. A later degrade retry replaces its inner future,
        // so the caller keeps one handle throughout.
        final FutureResult result = new FutureResult(null);
        ParcelableNetworkListener l = new DegradableListener(listener) {

            @Override
        public boolean onDegrade(int errorCode, String host, String ip, int port) {
            TBSdkLog.i("ANet.DegradableNetwork", "onDegrade errorCode=" + errorCode);
            // Here delegate is the caller's original listener as held by DegradableListener, so
            // the retry reports straight to the caller. The same result object is passed on so it
            // can be refreshed.
            return DegradableNetworkDelegate.this.onDegrade(errorCode, host, ip, port, request, delegate, result);
            }
        };
        ParcelableFuture aresult = null;
        try {
            aresult = getSpdyDelegate().sendAsync(request, l);
        } catch (Throwable e) {
            TBSdkLog.e("ANet.DegradableNetwork", "spdy asyncSend failed:", e);
        }
        // If the SPDY send threw, the result wraps a null future unless a degrade later refreshes
        // it.
        result.setDelegate(aresult);

        return result;
    }

    private boolean onDegrade(int errorCode, String host, String ip, int port, final ParcelableRequest request,
                              final ParcelableNetworkListener listener, FutureResult result) {
        // Returns false only for https URLs. Every other case starts a retry and returns true.
        boolean flag = true;
        new TBSdkLog("ANet.DegradableNetwork").append("执行降级逻辑，errorCode=").append(errorCode)
                .append(", ip=").append(ip).append(", port=").append(port).append(", url=").append(request.getURL())
                .i();
        String degradeKey = DegradeManager.buildDegradeKey(ip, port);

        // For an https URL, SPDY-SSL is marked degraded for this ip and port with true, the value
        // the retry listeners use when allowing recovery, and no retry is made.
        if (URLUtil.isHttpsUrl(request.getURL().toString())) {
            DegradeManager.degradeSpdySsl(degradeKey, true);
            TBSdkLog.e("ANet.DegradableNetwork", "https schema SPDY-SSL请求失败，不再降级，直接报网络错误。");
            return false;
        }
        // 是否是SSL的请求，可能做SSL降级
        boolean isSslRequest = false;

        // SSL is decided the same way as in sendAsync, from the request's current SSL mode.
        if (null != request.getParcelableSslCallback()) {
            try {
                if (EncryptionMode.SSL_0_RTT.getValue() == request.getParcelableSslCallback().getSslMode()) {
                    isSslRequest = true;
                } else {
                    isSslRequest = false;
                }
            } catch (Throwable e) {
                TBSdkLog.e("ANet.DegradableNetwork", "getParcelableSslCallback failed:", e);
            }
        }

        if (isSslRequest) {
            degradeSslRequest(request, listener, result, host, ip, port, errorCode);
        } else {
            degradeSpdyRequest(request, listener, result, host, ip, port, errorCode);
        }

        return flag;
    }

    /**
     * 降级SSL请求
     */
    private void degradeSslRequest(final ParcelableRequest request, final ParcelableNetworkListener listener, FutureResult result,
                                    String host, String ip, int port, int errorCode) {
        final String degradeKey = DegradeManager.buildDegradeKey(ip, port);

        // 清楚SSL模式
        if (null != request.getParcelableSslCallback()) {
            request.clearSslMode();
        }

        // 更新SPDY-SSL的降级器
        boolean spdySslDegradeNow = false;
        // Error codes -2030 and -2031 force an immediate degrade with false, which the log below
        // describes as not allowed to recover.
        if (errorCode == -2030 || errorCode == -2031) {
            spdySslDegradeNow = true;
        }

        if (spdySslDegradeNow) {
            TBSdkLog.i("ANet.DegradableNetwork", "SPDY-SSL直接降级，不允许恢复");
            DegradeManager.degradeSpdySsl(degradeKey, false);
        }

        try {
            // 判断是否需要降级HTTP
            RemoteNetwork.Stub newDegate = null;
            // Without a forced degrade, and with HTTP not degraded for the URL, the retry goes to
            // the SPDY stub. It now runs without SSL, because the mode was cleared above.
            if (!DegradeManager.shouldDegradeToHttp(request.getURL(), false) && !spdySslDegradeNow) {
                // 继续请求SPDY-SSL
                TBSdkLog.i("ANet.DegradableNetwork", "SPDY-SSL降级到SPDY请求");
                newDegate = getSpdyDelegate();
            } else {
                // HTTP
                TBSdkLog.i("ANet.DegradableNetwork", "SPDY-SSL降级到HTT请求");
                newDegate = getHttpDelegate();
            }

            // A forced degrade passes the caller's listener straight through, so success never
            // records recovery. Otherwise a header with status 0 or above calls degradeSpdySsl
            // with true for this ip and port key.
            ParcelableNetworkListener myListener = spdySslDegradeNow ? listener : new HttpRetryListener(listener) {

                @Override
                public boolean onHeaderReceived(int statusCode, ParcelableHeader responseHeaders, ParcelableObject context) throws RemoteException {

                    if (statusCode >= 0) {
                        // 重试成功，降级允许恢复
                        TBSdkLog.i("ANet.DegradableNetwork", "重试成功，降级允许恢复");
                        DegradeManager.degradeSpdySsl(degradeKey, true);
                    }

                    return super.onHeaderReceived(statusCode, responseHeaders, context);
                }

            };
            ParcelableFuture hresult = newDegate.sendAsync(request, myListener);

            // Swapping the retry's future into the result makes the caller's future follow the
            // retry instead of the failed SPDY attempt.
            result.refreshDelegate(hresult);

        } catch (Throwable e) {
            // A failure to start the retry is only logged, and the result keeps its previous inner
            // future.
            TBSdkLog.e("ANet.DegradableNetwork", "spdy asyncSend failed:", e);
        }

    }

    /**
     * 降级SPDY请求
     * 
     */
    private void degradeSpdyRequest(final ParcelableRequest request, final ParcelableNetworkListener listener, FutureResult result,
                                     String host, String ip, int port, int errorCode) {
        TBSdkLog.i("ANet.DegradableNetwork", "SPDY降级到HTTP请求");
        final String degradeKey = DegradeManager.buildDegradeKey(ip, port);

        boolean isSSLReleatedErrorCode = false;
        // 是否SPDY直接降级，不允许恢复的
        boolean spdyDegradeNow = false;

        // The same two codes, -2030 and -2031, force the degrade here as on the SSL path.
        if (errorCode == -2030 || errorCode == -2031) {
            isSSLReleatedErrorCode = true;
        } else {
            isSSLReleatedErrorCode = false;
        }

        // 某些错误需要直接降级
        if (isSSLReleatedErrorCode) {
            spdyDegradeNow = true;
        }
        if (spdyDegradeNow) {
            // 设置SPDY直接降级
            TBSdkLog.i("ANet.DegradableNetwork", "SPDY直接降级，不允许恢复");
            // This path uses degradeToHttp, while the SSL path uses degradeSpdySsl.
            DegradeManager.degradeToHttp(degradeKey, false);
        }

        // This retry always goes over HTTP. A retry that is not forced calls degradeToHttp with
        // true once a header with a non-negative status arrives.
        ParcelableFuture hresult = sendByHttp(request, spdyDegradeNow ? listener : new HttpRetryListener(listener) {

            @Override
            public boolean onHeaderReceived(int statusCode, ParcelableHeader responseHeaders, ParcelableObject context) throws RemoteException {
                if (statusCode >= 0) {
                    TBSdkLog.i("ANet.DegradableNetwork", "HTTP重试成功，降级允许恢复");
                    DegradeManager.degradeToHttp(degradeKey, true);
                }

                return super.onHeaderReceived(statusCode, responseHeaders, context);
            }

        });

        // hresult is null here when sendByHttp failed to start the request.
        result.refreshDelegate(hresult);
    }

    private RemoteNetwork.Stub getHttpDelegate() {
        return this.delegates[0];
    }

    private RemoteNetwork.Stub getSpdyDelegate() {
        return this.delegates[1];
    }

    @Override
    public void cancelRequest(ParcelableRequest request) throws RemoteException {
        // Cancellation and both message registrations go only to the SPDY stub; the HTTP stub is
        // never told.
        this.getSpdyDelegate().cancelRequest(request);
    }

    @Override
    public void registerMsgListener(ParcelableMsgListener listener, String command) throws RemoteException {
        getSpdyDelegate().registerMsgListener(listener, command);
    }

    @Override
    public void registerMsgListener(ParcelableMsgListener listener) throws RemoteException {
        getSpdyDelegate().registerMsgListener(listener);
    }
}
