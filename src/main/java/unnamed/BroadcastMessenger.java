/*
 * Turns system and in-app broadcasts into numbered messages for one listener. A single receiver is
 * registered, according to the constructor's flags, with the context and with
 * LocalBroadcastManager. Each received intent is mapped to an id, queued messages with that id are
 * dropped, and the intent is posted to the handler, delayed when getDelay asks for it. The handler
 * passes the id and intent to the current listener, if there is one. Subclasses add actions
 * through addCustomFilters, getMessageId and getDelay, and release unregisters the receiver and
 * clears the stored state.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastMessenger {
    private MessageListener listener = null;
    private Context context = null;

    /**
     * Messages that arrive while the listener is null, before setListener or after release, are
     * consumed without effect.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (listener != null) {
                Intent in = (Intent) msg.obj;
                listener.onMessage(msg.what, in);
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The built-in mapping is tried first, so only actions it leaves at 0 reach the
            // subclass hook.
            int msgId = resolveMessageId(context, intent);
            if (msgId == 0) {
                msgId = getMessageId(intent);
            }

            // Removing queued messages with the same id collapses bursts: two connectivity
            // broadcasts 2 s apart, with a 5000 ms delay, give one listener call 5 s after the
            // second, carrying the second intent.
            handler.removeMessages(msgId);
            int delay = getDelay(msgId);
            if (delay <= 0) {
                handler.sendMessage(Message.obtain(handler, msgId, intent));
            } else {
                handler.sendMessageDelayed(Message.obtain(handler, msgId, intent), delay);
            }
        }
    };

    public interface MessageListener {
        public void onMessage(int nMessageId, Intent intent);
    }

    /**
     * Receivers are registered at once, so a broadcast handled before setListener is called
     * reaches no one.
     */
    public BroadcastMessenger(Context appContext, int flags) {
        context = appContext;
        registerReceivers(flags);
    }

    public void setListener(MessageListener l) {
        listener = l;
    }

    public static void sendAction(Context ctx, String action) {
        if (action != null && ctx != null) {
            Intent intent = new Intent(action);
            ctx.sendBroadcast(intent);
        }
    }

    public static void sendLocalBroadcast(Context ctx, Intent in) {
        if (in != null && ctx != null) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ctx);
            if (lbm != null) {
                lbm.sendBroadcast(in);
            }
        }
    }

    /**
     * The listener is cleared first so later dispatches find no target, and unregistering needs
     * the context, so it runs before context is nulled.
     */
    public void release() {
        listener = null;

        unregisterReceivers();

        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(4);
        handler.removeMessages(8);
        handler.removeMessages(16);

        context = null;
    }

    // Each message id is also the bit in flags that subscribes to it.
    private void registerReceivers(int flags) {
        if (context != null) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
            if (lbm != null) {
                // 1, send-receiver with system.
                IntentFilter filterGlobal = new IntentFilter();
                // 2, send-receiver inside the application.
                IntentFilter filterLocal = new IntentFilter();

                if ((flags & 4) != 0) {
                    filterGlobal.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                }
                if ((flags & 1) != 0) {
                    filterGlobal.addAction("Broadcast_Service_Bind");
                }
                if ((flags & 2) != 0) {
                    filterGlobal.addAction("Broadcast_Service_UnBind");
                }
                if ((flags & 8) != 0) {
                    filterGlobal.addAction("Broadcast_Exit_App");
                }
                if ((flags & 0x20) != 0) {
                    filterLocal.addAction("Broadcast_Sensor_Occured");
                }
                // Media broadcasts carry a file: data URI, and a filter with no data scheme would
                // not match them, so they get their own filter.
                if ((flags & 0x10) != 0) {
                    IntentFilter f = new IntentFilter();
                    f.addAction(Intent.ACTION_MEDIA_MOUNTED);
                    f.addAction(Intent.ACTION_MEDIA_EJECT);
                    f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                    f.addDataScheme("file");
                    context.registerReceiver(receiver, f);
                }

                // The hook runs before registration so that actions a subclass adds are part of
                // the registered filters.
                addCustomFilters(filterGlobal, filterLocal, flags);

                context.registerReceiver(receiver, filterGlobal);
                lbm.registerReceiver(receiver, filterLocal);
            }
        }
    }

    protected void addCustomFilters(IntentFilter filterGlobal, IntentFilter filterLocal, int flags) {
    }

    private void unregisterReceivers() {
        if (context != null) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
            if (lbm != null) {
                context.unregisterReceiver(receiver);
                lbm.unregisterReceiver(receiver);
            }
        }
    }

    protected int getMessageId(Intent intent) {
        return 0;
    }

    protected int getDelay(int msgId) {
        // Only connectivity changes (id 4) are delayed, by 5000 ms; every other id is posted at
        // once.
        if(msgId == 4) {
            return 5000;
        }
        return 0;
    }

    private int resolveMessageId(Context context, Intent intent) {
        int msgId = 0;
        if (intent != null && context != null) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // -1 means there is no active or available network; otherwise the active network's
                // type is stored in the param_net_status extra for the listener.
                int type = -1;
                if(info != null) {
                    if (info.isAvailable() && type!=info.getType()) {
                        type = info.getType();
                    }
                }
                intent.putExtra("param_net_status", type);
                msgId = 4;
            } else if(action.equals("Broadcast_Exit_App")) {
                msgId = 8;
            } else if(action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_EJECT)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                msgId = 16;
            } else if(action.equals("Broadcast_Service_Bind")) {
                msgId = 1;
            } else if(action.equals("Broadcast_Service_UnBind")) {
                msgId = 2;
            } else if (action.equals("Broadcast_Sensor_Occured")) {
                msgId = 32;
            }
        }
        return msgId;
    }
}
