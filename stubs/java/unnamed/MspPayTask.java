// Stand-in for the payment plugin's client that takes an order to the payment app. No payment
// service can be had here, so every payment is answered as not paid, the way the plugin reports a
// payment that the user did not complete.
package unnamed;

import android.app.Activity;
import android.os.Handler;

public class MspPayTask {

    private static final String UNPAID_RESULT = "resultStatus={6001};memo={支付未完成};result={}";

    /**
     * Sends the result string to handler as message what and returns true, as the plugin does once
     * the payment screen has been shown.
     */
    public boolean start(String tradeNo, String sid, String param, Handler handler, int what,
            Activity activity, int flag) {
        handler.obtainMessage(what, UNPAID_RESULT).sendToTarget();
        return true;
    }
}
