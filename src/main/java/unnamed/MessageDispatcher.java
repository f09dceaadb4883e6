/*
 * Receives network data chunks, parses each as a JSON array of message objects and forwards each
 * object's JSON text to the remote listeners registered for its "mt" value, then to those
 * registered under "ALL". A response code found in the static handlers map switches dispatching
 * off through a static flag, so from then on every instance drops incoming data.
 */
package unnamed;

import android.os.RemoteException;
import android.text.TextUtils;

import anetwork.channel.aidl.ParcelableMsgListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtopsdk.common.util.TBSdkLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDispatcher implements Callbacks.DataCallback, Callbacks.ResponseCodeCallback {

    private static Map<Integer, Integer> handlers = new HashMap<Integer, Integer>();
    /**
     * Static and never reset here, so once set it silences all dispatchers for the life of the
     * process.
     */
    private static boolean ignoreMessages;
    private String logTag = "ANet.MessageDispatcher";

    static {
        handlers.put(405, 405);
        handlers.put(403, 403);
        handlers.put(500, 500);
        ignoreMessages = false;
    }

    @Override
    public void onDataReceived(NetworkEvent.NetworkDataChunk event, Object context) {
        TBSdkLog.d(this.logTag, "msg event=" + event.toString());
        // Decodes with the platform default charset; empty text and chunks of type 2 are dropped
        // before parsing.
        String tmp = new String(event.getData());
        if (TextUtils.isEmpty(tmp) || event.getType() == 2) {
            return;
        }
        if (!ignoreMessages) {
            dispatchMessages(tmp);
        }
    }

    public void dispatchMessages(String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            int len = jsonArray.length();
            if (len >= 0) {
                //recevie message
                TBSdkLog.d(this.logTag, "onHandlerMessageSuccess data=" + data);
            }
            String mt = null;
            if (jsonArray.length() > 0) {
                for (int i = 0; i < len; i++) {
                    // getJSONObject throws JSONException for an element that is not an object; the
                    // outer catch then ends the loop, so later elements are not delivered.
                    JSONObject json = jsonArray.getJSONObject(i);

                    if (json != null) {
                        // Reset per element so a missing "mt" gives a null command instead of the
                        // previous element's value.
                        mt = null;
                        try {
                            mt = json.getString("mt");
                        } catch (Throwable e) {
                        }

                        dispatchCommand(mt, json.toString());
                    }
                }
            }
        } catch (JSONException e) {
            TBSdkLog.e(this.logTag, "handlerMessage", e);
        }
    }


    private void dispatchCommand(String command, String data) {
        try {
            // Both deliveries share one catch, so a failure while delivering to the command's
            // listeners skips the ALL listeners for this message.
            ArrayList<ParcelableMsgListener> list = RemoteMessageListenerCenter.getListeners(command);
            deliverToListeners(list, data);

            ArrayList<ParcelableMsgListener> allListeners = RemoteMessageListenerCenter.getListeners("ALL");
            deliverToListeners(allListeners, data);
        } catch (Throwable e) {
        }
    }


    private void deliverToListeners(ArrayList<ParcelableMsgListener> list, String data) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Each RemoteException is swallowed so one unreachable listener does not stop delivery to
        // the rest.
        for (int i = 0; i < list.size(); i++) {
            try {
                list.get(i).onMessage(data);
            } catch (RemoteException e) {
            }
        }
    }


    @Override
    public boolean onResponseCode(int code, Map<String, List<String>> header, Object context) {
        // For example, 403 sets ignoreMessages and returns true, while 200 returns false and
        // changes nothing.
        if (handlers.containsKey(code)) {
            ignoreMessages = true;
            return true;
        }
        return false;
    }
}
