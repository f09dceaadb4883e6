/*
 * Process-wide singleton that holds network status listeners and passes each status change to all
 * of them in registration order; attachContext must run once to set up the speed meter, which
 * registers its own listener here.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkListenerHub {
    private static NetworkListenerHub  instance;

    /**
     * Listeners are never removed; notifyListeners holds this list's lock while calling them, so
     * an addListener from another thread waits until the whole round has finished.
     */
    private List<NetworkStatusListener> listeners = new CopyOnWriteArrayList<NetworkStatusListener>();
    private Context context;

    /**
     * 初始化测速
     *
     * @param context
     */
    public void attachContext(Context context) {
        this.context = context;
        SpeedMeter.init(this.context);
    }


    private NetworkListenerHub() {
    }


    /**
     * 获取实例
     *
     * @return
     */
    public static synchronized NetworkListenerHub getInstance() {
        if (instance == null) {
            instance = new NetworkListenerHub();
        }
        return instance;
    }

    /**
     * 添加网络监听变化事件
     *
     * @param listener
     */
    public void addListener(NetworkStatusListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }


    /**
     * 通知网络变化
     */
    public void notifyListeners(NetworkStatusHelper.NetworkType networkStatus) {
        synchronized (listeners) {
            for (NetworkStatusListener listener : listeners) {
                listener.onNetworkStatusChanged(networkStatus);
            }
        }
    }
}
