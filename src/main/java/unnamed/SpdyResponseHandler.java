/*
 * Receives every callback for one SPDY request and turns it into calls on the abstract hooks,
 * statistics and the fallback Repeater. Session events arrive through onResult; stream events
 * arrive as headers, then body chunks, then a fin flag, then the stream close, which sends the
 * finish event. A 20-second task started by startTimeout is cancelled on headers, stream close or
 * session failure, and otherwise runs onTimeout. The finished flag, set by sendFinishCallback or
 * after a successful degrade, makes later callbacks return early. onSessionFailed,
 * spdyStreamCloseCallback and onTimeout synchronise on the handler so they never interleave.
 */
package unnamed;

import anetwork.channel.aidl.DefaultFinishEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.SpdySession;
import org.android.spdy.SpdyStatusCode;
import org.android.spdy.Spdycb;
import org.android.spdy.SuperviseConnectInfo;
import org.android.spdy.SuperviseData;

/**
 * spdy请求响应处理基类
 */
public abstract class SpdyResponseHandler implements Spdycb, ResultCallback {

    /**
     * Set through setSession and cleared under timeoutLock when the session fails or the stream
     * closes.
     */
    protected SpdySession	session;
    protected RequestConfig	request;
    /**
     * Receives response codes, data and the finish event, and is asked to degrade on failure;
     * sendFinishCallback sets it to null, so any path reaching it afterwards must first return on
     * finished.
     */
    protected Repeater fallback;
    protected RequestStatistics statistics;

    /**
     * Holds the id of the stream whose headers arrived last; reset puts it back to 0.
     */
    protected long		    lastStreamId	= 0; // 用于标示第几次流请求
    /**
     * Starts at -1 and is replaced by the length read from the response headers; passed with every
     * data callback and recorded as the content length on fin.
     */
    protected int 		    contentLength	= -1; // 返回数据内容长度
    /**
     * Counts data callbacks delivered, so the first delivered chunk carries index 1.
     */
    private int                    chunkIndex; // 回调数据chunk编号
    /**
     * Read from the response headers; when true, body chunks are buffered and unzipped together on
     * fin.
     */
    private boolean		    isGzip			= false;
    /**
     * Buffers compressed chunks until fin; closed and set to null by closeTmpStream.
     */
    private ByteArrayOutputStream tmpStream;
    protected Object		    finishLock	= new Object();
    /**
     * Once true, data, header and close callbacks return without effect; reset sets it back to
     * false.
     */
    private volatile Boolean       finished       = false;
    /**
     * Holds either the HTTP status read from the headers or a negative code set here: -11 on
     * session failure, -13 for session error -2035, -5 on cancel, -9 on any other non-OK stream
     * close, -10 on timeout.
     */
    protected int 		    errorCode	= -1;//返回错误码

    /**
     * Timeout support
     */
    public long		    startTime	= 0;//请求发起的当前时间
    /**
     * Guards only clearing the session field.
     */
    public Object		    timeoutLock		= new Object();
    /**
     * Scheduled by startTimeout and cancelled when headers arrive, the stream closes or the
     * session fails.
     */
    public ScheduledTask	    timeoutTask		= new ScheduledTask(new Runnable() {
        @Override
        public void run() {
            //请求超时统一处理
            onTimeout();
        }
    });

    /**
     * 收到Session连接成功回调
     * @param spdySession
     * @param superviseConnectInfo
     */
    public void onSessionConnect(SpdySession spdySession, SuperviseConnectInfo superviseConnectInfo) {
        TBSdkLog.i(TAG, "[spdySessionConnectCB]"); // session connect success
        long doCallbackTime = System.currentTimeMillis();
        // Connect statistics are recorded only when the session supplies connect info.
        if (superviseConnectInfo != null) {
            statistics.recordConnectTime(superviseConnectInfo.connectTime);
            statistics.onSessionConnected();
        }
        if (
            TBSdkLog.isPrintLog()) {
            long endtime = System.currentTimeMillis();
            StringBuilder sb = new StringBuilder(100);
            // Logs the time from startTime to this callback and the time spent inside it.
            sb.append("[spdySessionConnectCB]").append("-time=").append((doCallbackTime - startTime)).append(";    doCallbackTime=").append(
                    (endtime - doCallbackTime)).append(";    ");
            if (superviseConnectInfo != null)
                sb.append("connect_time=").append(superviseConnectInfo.connectTime).append(";");
            sb.append("session=").append(spdySession);
            TBSdkLog.d(TAG, sb.toString());
        }
    }


    /**
     * 收到ping响应回调
     * @param spdySession
     * @param uniqueId
     * @param userData
     */
    public void onPingReceived(SpdySession spdySession, long uniqueId, Object userData) {
        // Only logged; a ping changes no request state.
        TBSdkLog.d(TAG, "[spdyPingRecvCallback]"); //ping received
    }


    /**
     * 将spdy错误码映射为错误类型
     * @param spdyError spdy错误码
     * @return 错误类型
     */
    private int mapErrorCode(int spdyError){
        // Codes not listed keep type 3. For example -2031 maps to 1, -2004 to 2 and -2035 to 4;
        // onSessionFailed picks its path from the type.
        int type = 3;
        switch (spdyError) {
            case -2035:
                type = 4;
                break;
            case -2031:
            case -2030:
                type = 1;
                break;
            case -2004:
            case -2003:
                type = 2;
                break;
            case -2002:
                type = 0;
                break;
        }

        return type;
    }
    /**
     * 上报SPDY session失败错误
     * @param errorCode session错误码
     * @param host 主域名
     * @param currentIp 请求的IP地址
     * @param port 端口
     */
    private void reportSessionFailure(int errorCode, final String host, final String currentIp, final String port) {
        String errorMessage = "spdy session failed error.";
        Map<String, String> params = new HashMap<>();
        params.put("errorMsg", errorMessage);
        // The redirect host is reported as the IP and the request host as the domain.
        params.put("ip", currentIp);
        params.put("port", port);
        params.put("isIPProxy", NetworkStatusHelper.isProxyEnabled() ? "1" : "0");
        params.put("nettype", NetworkStatusHelper.getApnType());
        UtAdapterUtil.commitEvent("Page_Net_Exception", 65114, errorCode, "", host, params);
    }

    /**
     * 收到session失败回调
     * @param spdySession
     * @param spdyError 错误码
     * @param userData
     */
    public synchronized void onSessionFailed(SpdySession spdySession, int spdyError, Object userData) {
        //session failed
        TBSdkLog.d(TAG, "[spdySessionFailedError]" + " ERROR:" + spdyError);
        // The session is cleared, the timeout cancelled and the failure reported before the
        // finished check, so this happens even for a stream already finished.
        clearSession(); // clear session
        timeoutTask.cancel(); // cancel timeout check event
        errorCode = -11;
        reportSessionFailure(spdyError, request.getHost(), request.getRedirectHost(), request.getPortString());
        if (finished) { // stream已经cancel 不做处理
            return;
        }
        // With no network, error and finish are sent at once with -11, without retry or degrade.
        if (NetworkStatusHelper.getNetworkType() == NetworkStatusHelper.NetworkType.NO) { // 无网络
            onStreamError(spdyError); // callback onError
            sendFinishCallback(errorCode); // callback onFinish
            return;
        }
        // For example -2031 gives type 1 and always degrades; -2035 gives type 4 and degrades only
        // once the request has a non-zero retry count.
        int type = mapErrorCode(spdyError);
        // Both statistics and the retry count are updated before asking the fallback to degrade.
        if (type == 1 || type == 2 || ((type == 3 || type == 4) && request.getRetryTimes() > 0))
        {
            statistics.onError(spdyError);
            request.updateRequestRetryTimes();
            // If degrade fails, error and finish go out here; if it succeeds, no finish is sent
            // and finished is set so this handler ignores the rest of this stream.
            boolean bSuccess = fallback.onDegrade(spdyError, request.getHost(), request.getRedirectHost(), request.getPort());
            if (!bSuccess) { // fall back failed
                onStreamError(spdyError); // callback onError
                if (spdyError == -2035) {
                    errorCode = -13;
                }
                sendFinishCallback(errorCode); // callback onFinish
            }
            finished = true;
        } else if (type == 3 || type == 4) {
            // A type 3 or 4 error on the first attempt retries only if the request allows it;
            // otherwise it ends with -11, or -13 when the code is -2035.
            if (request.shouldRetry() && request.getRetryTimes() == 0) {
                TBSdkLog.d(TAG, "SPDY retry");
                retry();
            } else {
                onStreamError(spdyError); // callback onError
                if (spdyError == -2035) {
                    errorCode = -13;
                }
                sendFinishCallback(errorCode); // callback onFinish
            }
        } else {
            // Type 0 (code -2002) never retries or degrades and ends the request straight away.
            onStreamError(spdyError); // callback onError
            if (spdyError == -2035) {
                errorCode = -13;
            }
            sendFinishCallback(errorCode); // callback onFinish
        }
    }


    /**
     * spdy信道状态回调,包括连接和失败,连接超时回调和异常回调
     * @param spdyCallback 回调数据
     */
    @Override
    public void onResult(SpdySessionHolder spdyCallback) {

        // Other callback types and a null holder are ignored.
        TBSdkLog.d(TAG, "[onSessionCallback]"); // Get Spdy callback

        if (spdyCallback != null) {
            if (SpdySessionHolder.CallbackType.SPDYPINGRECVCALLBACK == spdyCallback.callbackType) {
                onPingReceived(spdyCallback.session, spdyCallback.connectId, spdyCallback.userData);
            } else if (SpdySessionHolder.CallbackType.SPDYSESSIONCONNECTCB == spdyCallback.callbackType) {
                onSessionConnect(spdyCallback.session, spdyCallback.connectInfo);
            } else if (SpdySessionHolder.CallbackType.SPDYSESSIONFAILEDERROR == spdyCallback.callbackType) {
                onSessionFailed(spdyCallback.session, spdyCallback.errorCode, spdyCallback.userData);
            }
        }
    }


    /**
     * 数据发送成功回调
     * @param spdySession spdy
     * @param fin
     * @param streamId
     * @param length
     * @param userData
     */
    @Override
    public void spdyDataSendCallback(SpdySession spdySession, boolean fin, long streamId, int length, Object userData) {
        // Only sent-data statistics are kept; nothing is forwarded to the hooks.
        if (finished) { // stream已经cancel 不做处理
            return;
        }
        statistics.onDataSent();
    }


    /**
     * 收到服务端响应header信息
     * @param spdySession
     * @param streamId
     * @param map 响应header信息
     * @param userData
     */
    @Override
    public void spdyOnStreamResponse(SpdySession spdySession, long streamId, Map<String, List<String>> map, Object userData) {
        TBSdkLog.i(TAG, "spdyOnStreamResponse headers：" + map);
        // Cancelled before the finished check, so a late response still stops the timeout.
        timeoutTask.cancel(); // cancel timeout task
        if (finished) { // stream已经cancel 不做处理
            return;
        }
        // Overwrites errorCode with the HTTP status, which is what the finish event carries if the
        // stream later closes with SPDY_OK.
        errorCode = HttpResponseHelper.getStatusCode(map); // 获取返回状态码
        contentLength = HttpResponseHelper.getContentLength(map); // 获取长度

        // The helper's result decides whether the body is buffered and unzipped in
        // spdyDataChunkRecvCB.
        isGzip = HttpResponseHelper.stripGzipEncoding(map); // gzip压缩

        lastStreamId = streamId;
        // Cookies from the headers are stored under the request's original URL as a string.
        ConnectionHelper.storeCookies(request.getOriginalUrl() + "", map); // cache cookies

        statistics.onResponse(errorCode, map);

        // Statistics, then the fallback, then the subclass see the headers, in that order.
        fallback.onResponseCode(errorCode, map);

        onHeadersReceived(errorCode, map); // callback onReceiveHeaders
    }


    /**
     * 收到服务端响应body信息
     * @param spdySession
     * @param streamId
     * @param fin
     * @param bytes body数据数组
     * @param length body数据数据长度
     * @param userData
     */
    @Override
    public void spdyDataChunkRecvCB(SpdySession spdySession, boolean fin, long streamId, byte[] bytes, int length, Object userData) {
        // When logging is on, the whole chunk is logged as text in the platform default charset,
        // even for a stream already finished.
        if (TBSdkLog.isPrintLog()) {
            StringBuilder sb = new StringBuilder();
            sb.append("[spdyDataChunkRecvCB]").append(" : streamId=").append(streamId).append(";len=").append(length).append(";fin=").append(fin).append(";bGzip=").append(isGzip).append(
                    ";index=").append(chunkIndex).append(";").append(System.getProperty("line.separator"));
            if (bytes != null) {
                sb.append("data=").append(new String(bytes));
            } else {
                sb.append("data=").append("null");
            }
            TBSdkLog.i(TAG, sb.toString());
        }
        if (finished) { // stream已经cancel 不做处理
            return;
        }
        // The first-data statistic fires while no chunk has yet been delivered.
        if (chunkIndex == 0) {
            statistics.onFirstDataReceived();
        }

        byte[] out = bytes;
        int len = length;

        //解压处理
        if (isGzip) {
            // In gzip mode nothing is passed on until fin; each chunk is appended to one buffer.
            if (tmpStream == null) {
                tmpStream = new ByteArrayOutputStream();
            }
            try {
                // The whole array is written, not just length bytes; a failed write, including a
                // null array, is logged and the chunk is lost.
                tmpStream.write(out);
            } catch (IOException e) {
                TBSdkLog.e(TAG, "tmpStream.write(out) error.", e);
            } catch (Throwable t) {
                TBSdkLog.e(TAG, "tmpStream.write(out) error.", t);
            }

            if (fin) {
                byte[] ret = out;
                try {
                    tmpStream.flush();
                    byte[] tmp = tmpStream.toByteArray();
                    // If unzipping throws, ret stays the last raw chunk and is delivered as is;
                    // the buffer is closed either way.
                    ret = HttpResponseHelper.unzip(tmp);
                    if (TBSdkLog.isPrintLog()) {
                        TBSdkLog.d(TAG, "before:gzip:" + (tmp == null ? "" : new String(tmp)));
                        TBSdkLog.d(TAG, "after:gzip:" + (ret == null ? "" : new String(ret)));
                    }
                } catch (IOException e) {
                    TBSdkLog.e(TAG, "tmpStream.flush() error.", e);
                } catch (Throwable t) {
                    TBSdkLog.e(TAG, "tmpStream.flush() error.", t);
                } finally {
                    closeTmpStream();
                }
                // When ret is null the length of the last raw chunk is passed on.
                if (ret != null) {
                    len = ret.length;
                }
                // For example three compressed chunks of 100 bytes yield one delivery with index 1
                // and the unzipped length.
                chunkIndex++;
                fallback.onDataReceive(chunkIndex, len, contentLength, ret);
                // callback onReceiveData
                onDataReceived(chunkIndex, len, contentLength, ret);
            }
        } else {
            // Without gzip each chunk is delivered at once, with indices 1, 2, 3 and so on.
            chunkIndex++;
            //收到数据就进行回调
            fallback.onDataReceive(chunkIndex, len, contentLength, out);
            // callback onReceiveData
            onDataReceived(chunkIndex, len, contentLength, out);
        }
    }

    private void closeTmpStream() {
        if (tmpStream != null) {
            try {
                tmpStream.close();
            } catch (Throwable e) {
                TBSdkLog.e(TAG, "tmpStream.close() error.", e);
            }
            // Nulling the field makes the next gzip body start a new buffer and makes repeat calls
            // no-ops.
            tmpStream = null;
        }
    }


    /**
     * Incoming-request callbacks need no handling here.
     */
    @Override
    public void spdyRequestRecvCallback(SpdySession spdySession, long streamId, Object userData) {
    }


    /**
     * 数据接收完成回调
     * @param spdySession
     * @param fin 流式会话是否完成
     * @param streamId 服务端返回的streamId
     * @param length 服务端回调的数据长度
     * @param userData
     */
    @Override
    public void spdyDataRecvCallback(SpdySession spdySession, boolean fin, long streamId, int length, Object userData) {
        if (finished) { // stream已经cancel 不做处理
            return;
        }
        TBSdkLog.i(TAG, "[spdyDataRecvCallback] fin:" + fin);

        //数据接收完成
        if (fin) {
            // On fin the recorded length is the value from the headers, which stays -1 if the
            // headers gave none; the finish event waits for the stream close.
            statistics.recordContentLength((long) contentLength);
            onFinished();
        }
    }


    /**
     * 关闭流式回调,数据会话完成关闭表示请求结束
     * @param spdySession Session
     * @param streamId 服务端返回的streamId
     * @param spdyStatusCode 关闭代码
     * @param userData
     * @param superviseData 监听数据
     */
    @Override
    public synchronized void spdyStreamCloseCallback(SpdySession spdySession, long streamId, SpdyStatusCode spdyStatusCode, Object userData, SuperviseData superviseData) {

        TBSdkLog.d(TAG, "[spdyStreamCloseCallback]" + " - cancel: streamId=" + streamId + ";session=" + spdySession + " bFinish:" + finished);
        // Supervise data is recorded before the finished check, so it is kept for streams already
        // finished as well.
        statistics.recordSuperviseData(superviseData);
        timeoutTask.cancel(); // cancel timeout task
        if (finished)
            return;

        // SPDY_OK keeps the HTTP status as the result; a null status also leaves errorCode
        // unchanged and is only logged.
        if (spdyStatusCode != null) {
            switch (spdyStatusCode) {
                case SPDY_OK:
                    break;
                case SPDY_CANCEL:
                    errorCode = -5; // 取消请求
                    break;
                default:
                    errorCode = -9;
                    break;
            }
        } else
            TBSdkLog.i(TAG, "code:" + spdyStatusCode);

        // The subclass hook runs before the finish event, and the session is cleared last.
        onStreamClosed(spdyStatusCode); // callback onStreamClosed
        sendFinishCallback(errorCode); // callback onFinish

        clearSession();
    }

    public void setSession(SpdySession session) {
        this.session = session;
    }


    public SpdySession getSession() {
        return session;
    }



    /**
     * abstract method
     * <p/>
     * callback error message to invoker!
     * <p/>
     * NOTE: statusCode is error code
     */
    public abstract void onStreamError(final int statusCode);


    /**
     * abstract method
     * <p/>
     * callback body data to invoker!
     */
    public abstract void onDataReceived(final int index, int len, final int contentLength, final byte[] bytes);


    /**
     * abstract method
     * <p/>
     * callback header data to invoker!
     */
    public abstract void onHeadersReceived(final int statusCode, final Map<String, List<String>> headers);


    /**
     * abstract method
     * <p/>
     * callback stream close status code to invoker!
     * <p/>
     * NOTE: notify statusCode to invoker!
     */
    public abstract void onStreamClosed(final SpdyStatusCode status);


    /**
     * abstract method
     * <p/>
     * callback it when complete one request!
     */
    public abstract void onFinished();


    ///////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////Helper method////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////


    /**
     * Retry spdy stream request!
     */
    public void retry() {
        // Only clears per-stream state, including finished, so later callbacks are processed
        // again.
        reset();
    }


    /**
     * Callback spdy request result after spdy stream closed!
     */
    public void finish() {
        TBSdkLog.d(TAG, "[doFinish]");
        // Sends the current errorCode, e.g. -10 when called from onTimeout.
        sendFinishCallback(errorCode);
    }


    /**
     * Callback spdy request cancel code after spdy stream cancel!
     */
    protected void cancel() {
        // Always sends -5, whatever errorCode holds.
        sendFinishCallback(-5);
    }


    /**
     * Start spdy request timeout timer!
     */
    public void startTimeout() {
        statistics.onRequestStart();
        // Fires onTimeout after 20000 ms, i.e. 20 seconds, unless cancelled first.
        TaskScheduler.schedule(timeoutTask, 20000L);
    }


    /**
     * Callback ResultType.FINISH result to invoker!
     * <p/>
     * NOTE: Callback result only one time!
     */
    private void sendFinishCallback(int errorCode) {
        TBSdkLog.d(TAG, "[sendOnFinishCallback]" + " bFinish:" + finished);

        // Any half-filled gzip buffer is released even when the event is not sent.
        closeTmpStream(); // just protect
        synchronized (finishLock) {
            // The event is built only while finished is false, so later calls send nothing;
            // statistics see it before the fallback.
            if (!finished) {
                DefaultFinishEvent event = new DefaultFinishEvent(errorCode, statistics.getStatisticData());
                statistics.onFinish(event);
                fallback.onFinish(event); // callback onFinish
                TBSdkLog.d(TAG, "[sendOnFinishCallback] " + event);
            }

            // Set under finishLock together with dropping the fallback, so no other path can
            // deliver a second event to it.
            finished = true;
            fallback = null;
        }
    }


    private void clearSession() {
        synchronized (timeoutLock) {
            session = null;
        }
    }


    /**
     * Clear some fields!
     */
    private void reset() {
        // contentLength goes to 0 here, not -1, and the gzip buffer is dropped without being
        // closed.
        lastStreamId = 0;
        contentLength = 0;
        chunkIndex = 0;
        finished = false;
        isGzip = false;
        tmpStream = null;
    }


    /**
     * Handle request timeout event!
     */
    private synchronized void onTimeout() {
        TBSdkLog.d(TAG, "[onTimeOutException]");
        closeTmpStream(); // just protect
        // Returns once finished, so a stream already ended or degraded gets no timeout handling.
        if (finished) {
            TBSdkLog.i(TAG, "请求已经完成");
            return;
        }

        int tmpTErrorCode = -10;
        // With no network the request ends with -10 straight away, without degrade and without the
        // error statistic.
        if (NetworkStatusHelper.getNetworkType() == NetworkStatusHelper.NetworkType.NO) { // 无网络
            tmpTErrorCode = -10;
            errorCode = tmpTErrorCode;

            finish();

            return;
        }

        // The timeout is offered to the fallback with -10 as the error code.
        boolean bSuccess = fallback.onDegrade(tmpTErrorCode, request.getHost(), request.getRedirectHost(), request.getPort());
        if (!bSuccess) {
            errorCode = tmpTErrorCode;
            finish();
        } else {
            // A successful degrade ends this handler's part without a finish event, leaving the
            // result to the fallback.
            finished = true;
        }

        // Reached for both degrade outcomes, but not on the no-network path.
        statistics.onError(tmpTErrorCode);
    }


    ///////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////constants//////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////
    private static final String TAG	= "ANet.ACallback";

}
