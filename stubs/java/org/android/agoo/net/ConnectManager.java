// Stand-in for the Agoo push SDK's network information reader: the active network's type and APN.
package org.android.agoo.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectManager {

    private final NetworkInfo info;

    public ConnectManager(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        info = manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * "wifi", the mobile subtype's name, or null without a network.
     */
    public String getNetType() {
        if (info == null) {
            return null;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return info.getSubtypeName();
    }

    public String getApn() {
        return info == null ? null : info.getExtraInfo();
    }
}
