// Stand-in for the usertrack statistics SDK's runtime settings: whether the engine runs standalone,
// and the connectivity receiver that the engine registered.
package com.taobao.statistic.core;

import android.content.Context;

import org.garnevio.android.library.connection.ConnectionChangeReceiver;

public class RuntimeConfig {

    private final Context context;

    private boolean standalone = false;

    private boolean receiverRegistered = false;

    private ConnectionChangeReceiver connectionReceiver = null;

    public RuntimeConfig(Context context) {
        this.context = context;
    }

    /**
     * The engine can start once it has a context.
     */
    public boolean isEnabled() {
        return context != null;
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    public boolean isStandalone() {
        return standalone;
    }

    /** The app's uid; nothing here reads it. */
    public void setUid(int uid) {
    }

    public void setConnectionReceiver(ConnectionChangeReceiver receiver) {
        this.connectionReceiver = receiver;
    }

    public void setReceiverRegistered(boolean registered) {
        this.receiverRegistered = registered;
    }

    public boolean isReceiverRegistered() {
        return receiverRegistered;
    }

    public void unregisterConnectionReceiver() {
        if (receiverRegistered && connectionReceiver != null) {
            context.unregisterReceiver(connectionReceiver);
        }
        connectionReceiver = null;
        receiverRegistered = false;
    }
}
