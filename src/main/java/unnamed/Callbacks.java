package unnamed;

import java.util.List;
import java.util.Map;

/** 
 * define callback for mtop request
 */
public class Callbacks {
    /** 
     * key callback
     */
    public static interface KeyCallback extends Callback {
        /**
         * Called with a single key string. Like the other interfaces here it extends Callback, so
         * one listener class can implement several of them.
         */
        void onKey(String key);
    }

    /** 
     * call Connection response callback
     */
    public static interface ResponseCodeCallback extends Callback {
        /** 
         * handle connection level response
         */
        boolean onResponseCode(int responseCode, Map<String, List<String>> headers, Object userdata);

    }

    /** 
     * call data callback
     */
    public static interface DataCallback extends Callback {
        /**
         * Receives one NetworkDataChunk per call, plus the opaque user object.
         */
        void onDataReceived(NetworkEvent.NetworkDataChunk data, Object user);

    }

    /** 
     * call finish callback
     */
    public static interface FinishedCallback extends Callback {
        /** 
         * basic info for callback 
         */
        void onFinished(NetworkEvent.NetworkResponse2 basicInfo, Object userdata);

    }
}
