/*
 * Turns an asynchronous result into a kept-alive connection. A repeating task calls
 * checkHeartbeat, which sends a ping while the app is in the foreground and ping callbacks keep
 * arriving, and resets the stream once none has come for more than two intervals. Any stream
 * error, stream close or retry stops the heartbeat and hands the host and port to
 * PersistentEngine.scheduleRetry. Each ping callback refreshes lastPingTime and resets the
 * config's retry count.
 */
package unnamed;

import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.SpdySession;
import org.android.spdy.SpdyStatusCode;

public class PersistentResult extends AsyncNetResult {
    private static final String TAG = "ANet.PersistentResult";
    /**
     * Built during construction, while the field is still null, so here createHeartbeatTask makes
     * a fresh repeating task at the default interval.
     */
    private ScheduledTask heartbeatTask = createHeartbeatTask();
    private long lastPingTime;
    /**
     * 1000 * 90 = 90,000 ms, used unless the config gives a positive heartbeat interval.
     */
    private static int defaultInterval = 1000 * 90;

    public PersistentResult(RequestConfig config, Repeater forward, RequestStatistics statistics) {
        super(config, forward, statistics);
    }
    
    /**
     * 异步请求初次建链失败,触发重试
     */
    @Override
    public void onStreamError(int errCode) {
        TBSdkLog.i(TAG, "[onSessionFailed] errCode:" + errCode);
        clearSession();
        PersistentEngine.scheduleRetry(request.getHost(), request.getPortString());
        super.onStreamError(errCode);
    }

    /**
     * 停止心跳并执行重试
     */
    @Override
    public void retry() {
        clearSession();
        PersistentEngine.scheduleRetry(request.getHost(), request.getPortString());

    }

    /**
     * 流关闭时停止心跳并执行重试
     */
    @Override
    public void onStreamClosed(SpdyStatusCode statusCode) {
        TBSdkLog.i(TAG, "[onStreamCloseCallback] statusCode:" + statusCode);
        super.onStreamClosed(statusCode);
        clearSession();
        PersistentEngine.scheduleRetry(request.getHost(), request.getPortString());
    }

    /**
     * 心跳回调
     */
    @Override
    public void onPingReceived(SpdySession session, long uniqueID, Object userData) {
        TBSdkLog.i(TAG, "[heartBeat ping callback]session:" + session + " unique_id:" + uniqueID);
        lastPingTime = System.currentTimeMillis();
        request.resetRetryTimes();
        NetworkClient.onHeartbeat();
    }

    /**
     * Acts only when the current task reports finished and the app is in the foreground; a task
     * that is still running is left as it is.
     */
    public synchronized void restartHeartbeat() {
        if(heartbeatTask.finished){//没跑起来
            if(!AppState.isBackground()){//前台
            	heartbeatTask = createHeartbeatTask();
                startHeartbeat();
            }else {
                TBSdkLog.i(TAG, "app is background");
            }
        }
    }

    public void startHeartbeat() {
    	if(request.getHeartbeatInterval() > 0){
    		heartbeatTask.repeatInterval = request.getHeartbeatInterval();
    	}
    	// Resetting lastPingTime here keeps the first check from seeing an old gap.
    	lastPingTime = System.currentTimeMillis();
    	TaskScheduler.schedule(heartbeatTask);
    }
    
    /**
     * 停止心跳
     */
    public void clearSession() {
        TBSdkLog.i(TAG, "[stopHeartBeat]");
        synchronized (this) {
            heartbeatTask.cancel();
        }
    }
    
    public void checkHeartbeat(){
        if(AppState.isBackground()){
            TBSdkLog.i(TAG, "app is background");
            clearSession();
        }else {
            TBSdkLog.i(TAG, "app is foreground");
        	if(request.getHeartbeatInterval() > 0){
        		heartbeatTask.repeatInterval = request.getHeartbeatInterval();
        	}

        	long nowTime = System.currentTimeMillis();
        	// A gap of more than twice the interval counts as a lost heartbeat. With 90,000 ms, no
        	// ping callback for more than 180,000 ms stops the heartbeat and cancels the last
        	// stream.
        	if((nowTime - lastPingTime) > heartbeatTask.repeatInterval*2){//ping没有收到
        		TBSdkLog.i(TAG, "心跳callback很久没回来");
        		clearSession();
        		synchronized (timeoutLock) {
                    if (session != null) {
                        try {
                            session.streamReset(lastStreamId, SpdyStatusCode.SPDY_CANCEL);
                        } catch (Throwable e) {
                            TBSdkLog.e(TAG, "mSession.streamReset() error", e);
                        }
                    }
                }
        	} else {
                // Otherwise a ping is sent. Its callback, onPingReceived, is the only thing that
                // moves lastPingTime forward after start.
                synchronized (timeoutLock) {
                    if (session != null) {
                        TBSdkLog.i(TAG, "[heartBeat] task.repeatInterval:" + heartbeatTask.repeatInterval +" "+ session);
                        try {
               			 	session.submitPing();
                		} catch(Exception e) {
                   			 TBSdkLog.e(TAG, "submitPing() error", e);
                		}
                    }
                }
        	}
        }
    }
    
   /**
    * Returns the existing task while it is unfinished, so a running heartbeat is not duplicated. A
    * finished or absent task is replaced, and the new one is stored in the field.
    */
   private synchronized ScheduledTask createHeartbeatTask(){
	   if(heartbeatTask != null){
		   if(heartbeatTask.finished == false){
			   return heartbeatTask;
		   }
	   }
	   heartbeatTask = new ScheduledTask(new Runnable(){
		   @Override
           public void run() {
			   checkHeartbeat();
           }}, true, defaultInterval);
	   return heartbeatTask;
   }
}
