/*
 * Forwards network callbacks (headers, data chunks, finish) to a ParcelableNetworkListener. Each
 * one is wrapped in a Runnable that runs on the given Handler or, when there is none, on a shared
 * thread pool created on first use. onFinish, and onDegrade when it returns true, drop the
 * listener, so later callbacks on the same instance are ignored. onDegrade is the one call made on
 * the caller's thread, because its boolean result must be returned.
 */
package unnamed;

import android.os.Handler;
import android.os.RemoteException;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.DefaultProgressEvent;
import anetwork.channel.aidl.ParcelableHeader;
import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import mtopsdk.common.util.TBSdkLog;

public class Repeater  {
    
	private ParcelableObject requestObject;

	private Handler handler;
	private ParcelableNetworkListener listener;
	private RequestConfig requestConfig;

	/**
	 * Shared by all instances; it is created on first use under the class lock in
	 * dispatchCallback.
	 */
	private static ThreadPoolExecutor executor;

	public Repeater(ParcelableObject requestObject, Handler handler, ParcelableNetworkListener listener,
			RequestConfig requestConfig) {
		this.requestObject = requestObject;
		this.handler = handler;
		this.listener = listener;
		this.requestConfig = requestConfig;
	}


	public void onResponseCode(final int responseCode, final Map<String, List<String>> headers) {
		TBSdkLog.d("ANet.Repeater", "[onResponseCode]");
        if (listener != null) {
        	// The listener is copied into a final local, so the posted Runnable still holds it
        	// after onFinish clears the field.
        	final ParcelableNetworkListener waitCallback = listener;
			Runnable callback = new Runnable() {
                @Override
                public void run() {
					try {
						ParcelableHeader header = new ParcelableHeader(
								responseCode, headers);

						waitCallback.onHeaderReceived(responseCode, header,
								requestObject);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            };
			dispatchCallback(callback);
        }
		
    }
    
    public void onDataReceive(final int index, final int size, final int total, final byte[] data) {

    	if(listener != null){
    		final ParcelableNetworkListener waitCallback = listener;
    		Runnable callback = new Runnable() {
				@Override
				public void run() {
					TBSdkLog.d("ANet.Repeater", "[onDataReceiveSize] +  run... i:" + index + " " + this);
					String desc = "";
					DefaultProgressEvent dpe = new DefaultProgressEvent();

					dpe.setContext(requestObject);
					dpe.setSize(size);
					dpe.setTotal(total);
					dpe.setDesc(desc);
					dpe.setIndex(index);
					dpe.setBytedata(data);

					try {
						waitCallback.onDataReceived(dpe, null);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			};
			dispatchCallback(callback);
    	}else{
    		TBSdkLog.d("ANet.Repeater", "progressListener:"+listener);
    		return ;
    	}
	}

	
	public void onFinish(final DefaultFinishEvent event) {
		TBSdkLog.d("ANet.Repeater", "[onFinish] ");
        if (listener != null) {
        	final ParcelableNetworkListener waitCallback = listener;
			Runnable callback = new Runnable() {
                @Override
                public void run() {
					// The event gets requestObject as its context when the Runnable runs, not when
					// onFinish is called.
					if (event != null) {
						event.setContext(requestObject);
                    }
					if (waitCallback != null)
						try {
							waitCallback.onFinished(event, requestObject);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    else {
						TBSdkLog.d("ANet.Repeater", "listener is null");
                    }
                }
            };
			dispatchCallback(callback);
        }

        // Cleared whether or not a callback was posted, so any onResponseCode, onDataReceive or
        // onDegrade that arrives later does nothing.
        listener = null;
    }
   

    public boolean onDegrade(int errorCode,String host, String ip,int port) {
    	boolean result=false;
    	if(listener!=null){
    		try {
				// Called directly rather than dispatched because the answer is needed now. On true
				// the listener is released and no later callbacks reach it. A RemoteException
				// leaves the result false.
				result = listener.onDegrade(errorCode, host, ip, port);
                if(result){
					listener = null;
                }
            } catch (RemoteException e) {
    			e.printStackTrace();
            }
    	}else{
    		TBSdkLog.i("ANet.Repeater", "degradeListener :" + listener + " 不降级");
    	}
    	return result;
    }
    
    private void dispatchCallback(Runnable callback) {
    	// With a Handler, callbacks run on its thread in the order they were posted; without one
    	// they go to the shared executor.
    	if (handler != null) {
            handler.post(callback);
        } else {
			// The class lock makes the null check and the creation one step, so concurrent first
			// callers create a single executor.
			synchronized (Repeater.class) {
				if (executor == null) {
					executor = ThreadPools.createExecutor(5, 1, 1, 60, 0);
				}
            }
			executor.submit(callback);
            TBSdkLog.i("ANet.Repeater", "[dispatchCallBack submit...]" + callback);
        }
    }


}
