// Stand-in for the garnevio Android library's connectivity receiver: tells its listeners whether
// the device is connected and by which network type whenever connectivity changes.
package org.garnevio.android.library.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    /**
     * Told the connection state; type is a ConnectivityManager network type, or -1 when there is
     * no network.
     */
    public interface ConnectionListener {
        void onConnectionChanged(boolean connected, int type);
    }

    private final List<ConnectionListener> listeners = new ArrayList<ConnectionListener>();

    public void addListener(ConnectionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Tells the listeners the current state before the first broadcast arrives.
     */
    public void init(Context context) {
        notifyListeners(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        notifyListeners(context);
    }

    private void notifyListeners(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        int type = info == null ? -1 : info.getType();
        for (ConnectionListener listener : new ArrayList<ConnectionListener>(listeners)) {
            listener.onConnectionChanged(connected, type);
        }
    }
}
