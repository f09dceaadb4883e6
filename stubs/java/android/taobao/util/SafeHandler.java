/*
 * Stand-in for the vendor's old API layer (android.taobao.util.SafeHandler): a Handler that hands
 * messages to a callback and keeps an exception in it from reaching the looper.
 */
package android.taobao.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SafeHandler extends Handler {

    public SafeHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            TaoLog.Loge("SafeHandler", "message " + msg.what + " failed: " + e);
        }
    }
}
