/*
 * A Binder-exposed ParcelableFuture that forwards cancel, isCancelled, isDone and get to a
 * replaceable delegate. refreshDelegate swaps the delegate and raises the refreshed flag. A get
 * that was waiting on the old delegate then discards that result and repeats the wait on the new
 * one.
 */
package unnamed;

import android.os.RemoteException;

import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableFuture;

import mtopsdk.common.util.TBSdkLog;

/**
 * 网络请求结果的代理, 可刷新所代理的 future
 */
public class FutureResult extends ParcelableFuture.Stub{

	private FutureResult(){}

	public FutureResult(ParcelableFuture futureDelegate){
		this.delegate = futureDelegate;
	}

	public void setDelegate(ParcelableFuture delegate){
		this.delegate = delegate;
	}

    public void refreshDelegate(ParcelableFuture delegate) {
        TBSdkLog.e("FutureResult","[refreshDelegate]");
        refreshed = true;
        setDelegate(delegate);
    }

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		boolean cancel = false;
		if(delegate!=null){
			try {
				cancel = this.delegate.cancel(mayInterruptIfRunning);
			} catch (RemoteException e) {

				e.printStackTrace();
			}
		}
		// False when there is no delegate or the remote call fails.
		return cancel;
	}

	@Override
	public boolean isCancelled() {
		boolean retValue =false;
		if(delegate != null)
			try{
			   retValue =this.delegate.isCancelled();
			}catch(Exception e){}
		return retValue;
	}

	@Override
	public boolean isDone() {
		boolean retValue =false;
		if(delegate != null)
			try{
			   retValue =this.delegate.isDone();
			}catch(Exception e){}
		return retValue;
	}

	@Override
	public NetworkResponse get(long timeout) throws RemoteException {
        try {
            if(delegate!=null){
                NetworkResponse result = delegate.get(timeout);
                // 等待期间代理被刷新时, 从新的代理重新获取结果
                if (refreshed) {
                    refreshed = false;
                    // The flag is cleared before recursing; another refresh during the new wait
                    // repeats the retry, and each retry can wait up to timeout again.
                    result = get(timeout);
                }
                return result;
            }else{
                return null;
            }
        } catch (RemoteException e) {
            throw e;
        }


    }

    public ParcelableFuture delegate;
    /**
     * volatile so that a refresh made on another thread is seen by the thread blocked in get.
     */
    volatile boolean refreshed = false;
}
