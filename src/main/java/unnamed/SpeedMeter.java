/*
 * Periodically times requests to two status URLs and feeds the results into a SpeedModel, which
 * classifies the network and persists the numbers. The single instance from init registers a
 * status listener that restarts measurement on each network change while the app is in the
 * foreground. startNetworkMeter replaces any scheduled task with a new one, and each run does its
 * requests in an AsyncTask, then reports the times and level as an event.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.network.DefaultRequestImpl;

public class SpeedMeter {

    private SpeedModel                 speedModel;
    private static SpeedMeter          instance;
    private Context                    context;
    private NetworkStatusListener      statusListener;
    /**
     * Background runs read this field, so a run checks whichever task is current, not the one that
     * launched it.
     */
    private ScheduledTask              meterTask;



    public static synchronized void init(Context context) {
        // Later calls, even with another context, keep the first instance.
        if (instance == null) {
            instance = new SpeedMeter(context);
        }
    }

    public static SpeedMeter getInstance() {
        return instance;
    }

    private SpeedMeter(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        speedModel = new SpeedModel(this.context);

        statusListener = new NetworkStatusListener() {

            @Override
            public void onNetworkStatusChanged(NetworkStatusHelper.NetworkType status) {
                SpeedMeter speedMeter = SpeedMeter.getInstance();
                if (speedModel != null) {
                    speedModel.setNetworkStatus(status);
                }
                // Times are reset before restarting, so the first run after a change is not
                // smoothed against samples from the previous network.
                if (!AppState.isBackground() && speedMeter != null) {
                    speedMeter.resetSpeedModel();
                    speedMeter.startNetworkMeter();
                }

            }
        };
        NetworkMonitor.addListener(statusListener);
    }

    public synchronized void startNetworkMeter() {
        TBSdkLog.i("ANet.SpeedMeter","[startNetworkMeter]" + speedModel.isSlowNetwork() + "  " + speedModel.isMonitorOff());
        // A monitor switch of "off" disables measurement; on CDMA, GPRS or EDGE no new task is
        // scheduled and an existing one is left as it is.
        if (!speedModel.isMonitorOff()) {
            speedModel.setNetworkStatus(NetworkStatusHelper.getNetworkType());
            if (!speedModel.isSlowNetwork()) {
                if (meterTask != null) {
                    meterTask.cancel();
                }
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                TBSdkLog.i("ANet.SpeedMeter","[doInBackground]");
                                // A run that finds the app in the background cancels the task, so
                                // measuring stops until the next foreground network change.
                                if (AppState.isBackground()) {
                                    if (meterTask != null) {
                                        meterTask.cancel();
                                    }
                                } else {
                                    if (meterTask != null && !meterTask.cancelled) {
                                        try {
                                            // Each update shifts the current time into the
                                            // previous time used for smoothing.
                                            speedModel.updateCdnTime(measureUrlTime(speedModel.getCdnUrl()));
                                            speedModel.updateMtopTime(measureUrlTime(speedModel.getMtopUrl()));
                                            TBSdkLog.i("ANet.SpeedMeter","mSpeedModel. Speed:" + speedModel.getCdnTime() + "  " + speedModel.getMtopTime());
                                            // computeSpeedLevel is not read-only: each call may
                                            // persist a changed level and always updates the
                                            // stored level.
                                            TBSdkLog.i("ANet.SpeedMeter","mSpeedModel. Speed:" + speedModel.computeSpeedLevel() + " network status" + speedModel.getNetworkStatus());
                                            // Both measurements are retried once when either
                                            // failed or was reset; e.g. a CDN result of -1
                                            // followed by 300 leaves the previous CDN time at -1,
                                            // so the level uses 300 unsmoothed.
                                            if (speedModel.getCdnTime() <= 0 || speedModel.getMtopTime() <= 0) {
                                                speedModel.updateCdnTime(measureUrlTime(speedModel.getCdnUrl()));
                                                speedModel.updateMtopTime(measureUrlTime(speedModel.getMtopUrl()));
                                                TBSdkLog.i("ANet.SpeedMeter","mSpeedModel. Retry Speed:" + speedModel.getCdnTime() + "  " + speedModel.getMtopTime());
                                                TBSdkLog.i("ANet.SpeedMeter","mSpeedModel. Retry Speed:" +  speedModel.computeSpeedLevel() + " network status" + speedModel.getNetworkStatus());
                                            }
                                            try {
                                                HashMap<String, String> args = new HashMap<String, String>();
                                                args.put("mtopSpeed", "" + speedModel.getMtopTime());
                                                args.put("cdnSpeed", "" + speedModel.getCdnTime());
                                                // Reports the level code, 1 or 5, with both times;
                                                // reporting errors are swallowed so measurement
                                                // continues.
                                                UtAdapterUtil.commitEvent("Page_NetworkSpeed", 65118, "network_type", ""
                                                        + speedModel.computeSpeedLevel().getCode(), "", args);
                                            }catch (Throwable e){

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                return null;
                            }
                        };
                        asyncTask.execute();
                    }
                };
                TBSdkLog.i("ANet.SpeedMeter", "mSpeedModel.getMeterDelayTime():" + speedModel.getMeterDelayTime());
                // Built with the model's meter delay, which is never below 300000 ms.
                meterTask = new ScheduledTask(runnable, true, speedModel.getMeterDelayTime());
                TaskScheduler.schedule(meterTask, 0L);
            }
        }
    }

    private long measureUrlTime(String urlStr) throws MalformedURLException {
        TBSdkLog.i("ANet.SpeedMeter","[startNetworkMeterForUrl]");
        // Stays -1 when the request throws, gets no response or a code of zero or below; otherwise
        // it is the elapsed wall time in ms, replaced by the response's rtt when statistic data
        // exists. A MalformedURLException is also caught below, so callers just see -1.
        long time = -1;
        try {
            long start = System.currentTimeMillis();
            RequestExecutor catchExecutor = new HttpNetworkClient(context);
            HttpRequest req = new DefaultRequestImpl(new URL(urlStr));
            Response response = catchExecutor.execute(req, context);
            if (response == null || response.getCode() <= 0) {
                time = -1;
            } else {
                time = System.currentTimeMillis() - start;
                if (response.getStatisticData() != null) {
                    time = response.getStatisticData().rtt;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    private void resetSpeedModel() {
        speedModel.resetTimes();
    }
}
