/*
 * Holds MtopProxy requests made while offline and replays them once the network is back. A
 * dedicated Looper thread owns OfflineHandler, and three sources post wake-up messages to it: a
 * repeating timer task, network-recovery callbacks and user switches. Each wake-up drains the
 * persistent OfflineRequestQueue one request at a time. Every call runs on a low-priority
 * single-thread executor, and the handler waits up to 20 seconds for it. Draining stops at the
 * first failure, so the remaining requests stay queued for the next wake-up.
 */
package mtopsdk.mtop.offline;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.MtopProxy;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.MtopSDKThreadPoolExecutorFactory;

import unnamed.NetworkMonitor;
import unnamed.NetworkStatusHelper;
import unnamed.NetworkStatusListener;

/**
 * 1.每个5分钟呼醒一次，hendler
 * 2.检测到网络恢复，handler
 * 3.用户登陆或退出
 */
public class OfflineRequestManager implements NetworkStatusListener {

    /**
     * Interval between timer wake-ups, in milliseconds: 5 * 60 * 1000 is five minutes.
     */
    private static final long WAKE_UP_TIMER_INTERVAL = 5 * 60 * 1000;


    /**
     * Delay in milliseconds after a user switch before the queue is drained: two minutes.
     */
    private static final long WAKE_UP_USER_SWITCH_INTERVAL = 2 * 60 * 1000;

    private static final int WAKE_UP_BY_NETWORK_STATUS = 1;


    private static final int WAKE_UP_BY_TIMER = 2;

    private static final String TAG = "mtopsdk.OfflineRequestManager";

    /**
     * Assigned on the Looper thread that the constructor starts, so it can still be null just
     * after construction; callers check it before use.
     */
    private OfflineHandler handler;

    private OfflineRequestQueue offlineRequestQueue = null;

    private ExecutorService singleThreadExecutor = null;

    /**
     * Last network type seen, starting with the type at construction time; it is compared with new
     * types to detect a change from offline to online.
     */
    private NetworkStatusHelper.NetworkType networkStatus = NetworkStatusHelper.getNetworkType();

    private static volatile OfflineRequestManager instance = null;

    public static OfflineRequestManager getInstance() {
        if (instance == null) {
            synchronized (OfflineRequestManager.class) {
                if (instance == null) {
                    instance = new OfflineRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * wakeUp task runs every 5 minutes
     */
    private Runnable wakeUpTask = new Runnable() {

        @Override
        public void run() {
            handler.postDelayed(this, WAKE_UP_TIMER_INTERVAL);
            handler.sendEmptyMessage(WAKE_UP_BY_TIMER);

        }
    };

    private OfflineRequestManager() {
        TBSdkLog.d(TAG, "OfflineRequestManager constructor");
        offlineRequestQueue = new OfflineRequestQueue();
        NetworkMonitor.addListener(this);

        // A single worker thread means replayed requests never run concurrently and run in queue
        // order.
        singleThreadExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setPriority(Thread.MIN_PRIORITY);
                return t;
            }
        });

        //start single thread handler
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                handler = new OfflineHandler();
                handler.postDelayed(wakeUpTask, WAKE_UP_TIMER_INTERVAL);
                Looper.loop();//loop方法一定要调用，否则在该线程的任务不会被执行。

            }
        }).start();
    }

    public void userStatusChange() {
        Runnable userStatusChangeTask = new Runnable() {
            @Override
            public void run() {
                // Reloads the queue for the new user before scheduling a drain, so the delayed
                // wake-up works on that user's requests.
                offlineRequestQueue.userStatusChanged();
                if(handler != null) {
                    handler.sendEmptyMessageDelayed(WAKE_UP_BY_TIMER, WAKE_UP_USER_SWITCH_INTERVAL);
                }
            }
        };
        try{
            MtopSDKThreadPoolExecutorFactory.getDefaulThreadPoolExecutor().submit(userStatusChangeTask);
        }catch (Throwable e){
            TBSdkLog.e(TAG, "[init]submit "+"userStatusChange"+" to ThreadPool error ---"+e.toString());
        }
    }

    public boolean addOfflineRequest(MtopProxy mtopProxy) {
        boolean ret = false;
        try {
            ret = this.offlineRequestQueue.addRequest(mtopProxy);
        } catch (Exception e) {
            TBSdkLog.e(TAG, "Exception happened in add offline request", e);
        }
        return ret;
    }

    private MtopProxy retrieveOfflineRequest() {
        MtopProxy mtopProxy = null;
        try {
            mtopProxy = this.offlineRequestQueue.getRequest();
        } catch (Exception e) {
            TBSdkLog.e(TAG, "Exception happened in retrieve offline request", e);
        }
        return mtopProxy;
    }

    private boolean isQueueEmpty() {
        return this.offlineRequestQueue.isEmpty();
    }

    class OfflineHandler extends Handler {

        private OfflineHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what != WAKE_UP_BY_NETWORK_STATUS && msg.what != WAKE_UP_BY_TIMER) {
                return;
            }
            // Timer wake-ups that arrive while offline do nothing, and the requests stay queued.
            if (OfflineHelper.isNetworkOffline()) {
                return;
            }

            // Each pass removes one request from both the queue and the cache. The loop ends when
            // the queue is empty, on a failed or timed-out call, or on any exception, and the rest
            // wait for the next wake-up.
            while (true) {
                final MtopProxy proxy = retrieveOfflineRequest();
                if (proxy == null) {
                    return;
                }

                Future<Boolean> future = singleThreadExecutor.submit(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        MtopResponse mtopResponse = proxy.syncApiCall();
                        // Only network errors and invalid sessions count as failure; any other
                        // response, business errors included, counts as success.
                        if (mtopResponse.isNetworkError() || mtopResponse.isSessionInvalid()) {
                            TBSdkLog.e(TAG, "Offline request failed" + mtopResponse.toString());
                            return false;
                        } else {
                            TBSdkLog.d(TAG, "Offline request succeed");
                            return true;
                        }
                    }
                });

                try {
                    // Blocks the handler thread for up to 20 seconds. On a timeout the call may
                    // still be running on the executor, but draining stops.
                    Boolean ret = future.get(20, TimeUnit.SECONDS);
                    if (!ret) {
                        return;
                    }
                } catch (Exception e) {
                    TBSdkLog.e(TAG, "Exception happened in Offline request", e);
                    return;
                }

            }
        }
    }


    @Override
    public void onNetworkStatusChanged(NetworkStatusHelper.NetworkType type) {
        if (networkStatus != type) {
            // Only a change from offline to online with requests waiting schedules a drain, and it
            // runs three seconds later.
            if (handler != null && OfflineHelper.isNetworkRecover(networkStatus, type) &&
                    !isQueueEmpty()) {
                handler.sendEmptyMessageDelayed(WAKE_UP_BY_NETWORK_STATUS, 3 * 1000);
            }
            networkStatus = type;
        }
    }

    public void onNetworkQualityChanged() {

    }

}
