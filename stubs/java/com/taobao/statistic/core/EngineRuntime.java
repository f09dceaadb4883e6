// Stand-in for the usertrack statistics SDK's engine runtime: holds what one engine uses (settings,
// preferences, event executor, connectivity and traffic watchers, crash handler). Events go to
// android.util.Log through ExecProxy; nothing is uploaded.
package com.taobao.statistic.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.util.Log;

import com.taobao.statistic.APPSTATUS;

import org.garnevio.android.library.connection.ConnectionChangeReceiver;

public class EngineRuntime {

    private static final String TAG = "TBS";

    private final Context context;

    private final String resourceId;

    private RuntimeConfig config;

    private PreferenceStore preferences;

    private ExecProxy execProxy;

    private LifecycleRegistry lifecycleRegistry;

    private final NetworkState networkState = new NetworkState();

    private final TrafficCounter trafficCounter = new TrafficCounter();

    private final Uploader uploader = new Uploader();

    private final CrashHandler crashHandler = new CrashHandler();

    public EngineRuntime(Context context, String resourceId) {
        this.context = context;
        this.resourceId = resourceId == null ? "" : resourceId;
    }

    public void init() {
        config = new RuntimeConfig(context);
        execProxy = new ExecProxy();
        lifecycleRegistry = new LifecycleRegistry();
    }

    /**
     * Reads back the channel that an earlier run stored, unless the app has set one.
     */
    public void loadSettings() {
        if (preferences != null && execProxy.getHandler().getChannel().length() == 0) {
            execProxy.getHandler().setChannel(preferences.getString("CHANNEL"));
        }
    }

    public void openStore() {
        preferences = new PreferenceStore(context, "usertrack_" + resourceId);
    }

    /**
     * Keeps the channel for the next run.
     */
    public void startDispatch() {
        preferences.putString("CHANNEL", execProxy.getHandler().getChannel());
        preferences.commit();
    }

    public void stopDispatch() {
        execProxy.flushPages();
    }

    public void closeStore() {
        if (preferences != null) {
            preferences.commit();
        }
    }

    public void destroy() {
        if (config != null) {
            config.unregisterConnectionReceiver();
        }
        crashHandler.uninstall();
    }

    public RuntimeConfig getConfig() {
        return config;
    }

    public PreferenceStore getPreferences() {
        return preferences;
    }

    public ExecProxy getExecProxy() {
        return execProxy;
    }

    public LifecycleRegistry getLifecycleRegistry() {
        return lifecycleRegistry;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The real SDK reads the device's identity here to send with its events; nothing is sent here.
     */
    public void loadDevice() {
    }

    public NetworkState getNetworkState() {
        return networkState;
    }

    public TrafficCounter getTrafficCounter() {
        return trafficCounter;
    }

    public Uploader getUploader() {
        return uploader;
    }

    public CrashHandler getCrashHandler() {
        return crashHandler;
    }

    /**
     * The current connectivity, as the connectivity receiver last told it.
     */
    public static class NetworkState implements ConnectionChangeReceiver.ConnectionListener {

        private boolean connected = false;

        @Override
        public void onConnectionChanged(boolean connected, int type) {
            this.connected = connected;
        }

        public boolean isConnected() {
            return connected;
        }
    }

    /**
     * Counts the app's traffic per network type between connectivity changes and reports it as
     * a traffic event.
     */
    public class TrafficCounter implements ConnectionChangeReceiver.ConnectionListener {

        private int uid = -1;

        private long lastBytes = -1;

        private int lastType = -1;

        private long mobileBytes = 0;

        private long wifiBytes = 0;

        public void setUid(int uid) {
            this.uid = uid;
            this.lastBytes = bytes();
        }

        @Override
        public void onConnectionChanged(boolean connected, int type) {
            long now = bytes();
            if (lastBytes >= 0 && now >= lastBytes) {
                if (lastType == ConnectivityManager.TYPE_WIFI) {
                    wifiBytes += now - lastBytes;
                } else if (lastType >= 0) {
                    mobileBytes += now - lastBytes;
                }
                execProxy.trackEvent("Page_Traffic", 4007, mobileBytes + wifiBytes, mobileBytes, wifiBytes);
            }
            lastBytes = now;
            lastType = connected ? type : -1;
        }

        private long bytes() {
            if (uid < 0) {
                return -1;
            }
            long received = TrafficStats.getUidRxBytes(uid);
            long sent = TrafficStats.getUidTxBytes(uid);
            return received < 0 || sent < 0 ? -1 : received + sent;
        }
    }

    /**
     * Where the real SDK uploads its events. This stand-in has no collector: it writes events to
     * the log as they come and only notes when it starts.
     */
    public static class Uploader {

        private NetworkState networkState;

        public void setNetworkState(NetworkState networkState) {
            this.networkState = networkState;
        }

        public void start() {
            Log.i(TAG, "events are written to the log, connected=" + (networkState != null && networkState.isConnected()));
        }
    }

    /**
     * Reports an uncaught exception as an event, marks the application CRASHED in the
     * preferences, then hands the exception on to the handler that was there before.
     */
    public class CrashHandler implements Thread.UncaughtExceptionHandler {

        private Thread.UncaughtExceptionHandler previous;

        private boolean installed = false;

        public void install() {
            if (!installed) {
                previous = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(this);
                installed = true;
            }
        }

        void uninstall() {
            if (installed && Thread.getDefaultUncaughtExceptionHandler() == this) {
                Thread.setDefaultUncaughtExceptionHandler(previous);
            }
            installed = false;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            execProxy.trackEvent("", 1, "", ex.toString(), "");
            if (preferences != null) {
                preferences.putString("APP_STATUS", APPSTATUS.CRASHED.toString());
                preferences.commit();
            }
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        }
    }
}
