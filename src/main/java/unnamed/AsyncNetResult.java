/*
 * Wraps a SPDY response handler as a Future that tracks completion with two volatile flags and a
 * one-shot latch. cancel, finish, onStreamError and onStreamClosed each set done and count the
 * latch down. cancel also sets cancelled and, once a stream id exists, resets that stream on the
 * session. retry resubmits the same request with this handler as callback, unless the task is
 * already done. Both result getters throw ExecutionException here, so get() and get(timeout, unit)
 * never return a value from this class.
 */
package unnamed;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.SpdyStatusCode;

/**
 * 异步返回结果
 */
public class AsyncNetResult extends SpdyResponseHandler implements Future {

    /**
     * Count of 1, so the first completion path releases any waiters. Later countDown calls on a
     * latch already at zero have no effect, so completing twice is harmless.
     */
    protected CountDownLatch doneLatch = new CountDownLatch(1);
    /**
     * Volatile so that a flag written on a callback thread is seen by threads calling
     * isCancelled() or isDone().
     */
    protected volatile boolean cancelled = false;
    protected volatile boolean done = false;

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return getResult();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return getResultWithTimeout(timeout, unit);
    }

    public AsyncNetResult(RequestConfig config, Repeater forward, RequestStatistics statistics) {
        super();
        // request, statistics and fallback are not declared here; they are inherited fields,
        // filled so that retry() can resubmit and update statistics.
        this.request = config;
        this.statistics = statistics;
        this.fallback = forward;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        TBSdkLog.d("ANet.AsyncResult", "[cancel]");
        // The stream is aborted only while unfinished; an already finished task still ends up
        // flagged as cancelled, and the method returns true.
        if (!done) {
            super.cancel();
            // A zero stream id leaves nothing to reset, so only a debug line is logged before the
            // flags are set.
            if (lastStreamId == 0) {
                TBSdkLog.d("ANet.AsyncResult", "还没有返回streamId,取消不了");
            } else {
                try {
                    // Holding timeoutLock orders this reset with any other code that synchronizes
                    // on the same lock; session is checked for null inside the lock.
                    synchronized (timeoutLock) {
                        if (session != null) {
                            session.streamReset(lastStreamId, SpdyStatusCode.SPDY_CANCEL);
                        }
                    }
                } catch (Throwable e) {
                    String eMsg = "[sydy]: mSession.streamReset() exception while do cancel.";
                    TBSdkLog.e("ANet.AsyncResult", eMsg, e);
                    Map<String, String> args = ErrorFormatter.format(eMsg, e);
                    UtAdapterUtil.commitEvent("Page_Net_Exception",
                            65114,
                            222, "", request
                                    .getHost(), args);
                }
            }
        }
        done = true;
        cancelled = true;
        doneLatch.countDown();
        return true;
    }


    @Override
    public void onHeadersReceived(int code, Map<String, List<String>> headers) {

    }

    @Override
    public void onDataReceived(int mTimes, int length, int total, byte[] out) {
    }

    public Response getResultWithTimeout(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        throw new ExecutionException("NOT SUPPORT", null);
    }

    public Response getResult() throws InterruptedException, ExecutionException {
        throw new ExecutionException("NOT SUPPORT", null);
    }

    @Override
    public void finish() {
        super.finish();
        if (TBSdkLog.isPrintLog()) {
            // Elapsed time from startTime is computed only when logging is on.
            long time = (System.currentTimeMillis() - startTime);
            TBSdkLog.d("ANet.AsyncResult", "doFinish-time=" + time);
        }
        // Unlike the stream callbacks, finish sets done and counts down without checking done
        // first.
        done = true;
        doneLatch.countDown();
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void retry() {
        TBSdkLog.i("ANet.AsyncResult", "重试当前请求");
        // A task that is finished or cancelled is not resubmitted, and its retry count stays
        // unchanged.
        if (done) {
            TBSdkLog.i("ANet.AsyncResult", "task has done,no need retry");
            return;
        }
        super.retry();
        SpdyEngine.submitRequest(request, this);
        // The count is raised after submitting. The statistics retryTime mirrors the request's
        // count.
        request.setRetryTimes(request.getRetryTimes() + 1);
        if (statistics.getStatisticData() != null) {
            statistics.getStatisticData().retryTime = request.getRetryTimes();
        }
    }

    @Override
    public void onStreamError(int errCode) {
        // A stream error or close completes the task without a result; the done check stops later
        // callbacks from repeating the work.
        if (!done) {
            done = true;
            doneLatch.countDown();
        }
    }

    @Override
    public void onStreamClosed(SpdyStatusCode statusCode) {
        if (!done) {
            done = true;
            doneLatch.countDown();
        }
    }

}
