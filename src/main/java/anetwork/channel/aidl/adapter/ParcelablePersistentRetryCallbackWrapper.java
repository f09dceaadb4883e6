/*
 * Exposes a RetryCallback through the ParcelablePersistentRetryHandler stub, so that another
 * process can ask it for retry information.
 */
package anetwork.channel.aidl.adapter;

import android.os.RemoteException;

import anetwork.channel.aidl.ParcelablePersistentRetryHandler;

import mtopsdk.common.util.TBSdkLog;

import unnamed.RetryCallback;

/**
 * 包装 RetryCallback 以供跨进程调用
 */
public class ParcelablePersistentRetryCallbackWrapper extends ParcelablePersistentRetryHandler.Stub {
    private RetryCallback retryCallback;

    /**
     * 构造 ParcelablePersistentRetryHandler 实现类
     * @param persistentRetry 调用者传递过来的回调
     */
    public ParcelablePersistentRetryCallbackWrapper(RetryCallback persistentRetry) {
        this.retryCallback = persistentRetry;
    }



    @Override
    public String getRetryInfo() throws RemoteException {
        // With no callback the remote caller gets null, and only an info log line is written.
        String value = null;
        if (null != this.retryCallback) {
            value = this.retryCallback.getRetryInfo();
        } else {
            TBSdkLog.i(TAG, "retrycallback:" + this.retryCallback);
        }
        return value;
    }


    private final static String TAG = "ParcelablePersistentRetryCallbackWrapper";
}
